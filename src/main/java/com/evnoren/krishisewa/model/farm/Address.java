package com.evnoren.krishisewa.model.farm;

/**
 * The verification of a consultation: the user's and the admin's messages and the verify state.
 */
public class Address {

    private String houseNo;
    private String userMessage;
    private String adminMessage;
    private String solutionVerify;
    private String pincode;

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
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

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
