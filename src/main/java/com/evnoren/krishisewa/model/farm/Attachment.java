/*
 * Pair of picture URL strings, each set on its own and null until then.
 */
package com.evnoren.krishisewa.model.farm;

/**
 * A picture attached to a consultation: its thumbnail URL and its large URL.
 */
public class Attachment {

    private String thumb;
    private String large;

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
