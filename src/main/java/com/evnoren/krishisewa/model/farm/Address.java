/*
 * Mutable holder for a consultation's verification, reached through Consultation's getAddress and
 * setAddress. All five values, the dates and states included, are strings, so no format is checked
 * here and any parsing falls to the caller.
 */
package com.evnoren.krishisewa.model.farm;

/**
 * The verification of a consultation: the user's and the admin's messages and the verify state.
 */
public class Address {

    private String status;
    private String userMessage;
    private String adminMessage;
    /**
     * Kept as a free string; this class does not fix which values it can take.
     */
    private String solutionVerify;
    private String verifyDate;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getAdminMessage() {
        return adminMessage;
    }

    public void setAdminMessage(String adminMessage) {
        this.adminMessage = adminMessage;
    }

    public String getSolutionVerify() {
        return solutionVerify;
    }

    public void setSolutionVerify(String solutionVerify) {
        this.solutionVerify = solutionVerify;
    }

    public void setVerifyDate(String verifyDate) {
        this.verifyDate = verifyDate;
    }
}
