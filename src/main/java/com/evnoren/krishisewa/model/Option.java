/*
 * Mutable pair of picture URL strings; the two are independent, so one can be set without the
 * other, which then stays null.
 */
package com.evnoren.krishisewa.model;

/**
 * One picture of a problem option: its thumbnail URL and its large URL.
 */
public class Option {

    private String thumb;
    private String large;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
