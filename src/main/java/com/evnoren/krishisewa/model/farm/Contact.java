/*
 * Mutable holder for one conversation message. The sender and the date are plain strings, so any
 * ordering or grouping by them is left to the code that fills the list.
 */
package com.evnoren.krishisewa.model.farm;

/**
 * One message of a consultation's conversation: its text, its sender and its date.
 */
public class Contact {

    private String message;
    private String messageBy;
    private String messageDate;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageBy(String messageBy) {
        this.messageBy = messageBy;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }
}
