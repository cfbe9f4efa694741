package com.evnoren.krishisewa.model;

/**
 * A label and value pair, such as the thumbnail and large URL of a picture.
 */
public class Option {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
