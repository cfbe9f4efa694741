/*
 * Mutable holder with a getter and setter per field; both start null, and any string, the empty
 * one included, is accepted.
 */
package com.evnoren.krishisewa.model;

/**
 * A notification with a title and a body.
 */
public class NotificationItem {

    private String title;
    private String body;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
