/*
 * Immutable pair set once in the constructor; source is any string, and nothing here limits it to
 * particular values.
 */
package com.evnoren.krishisewa.model;

/**
 * A picked image: its file path and where it came from ("camera" or "gallery").
 */
public class ImageItem {

    private String path;
    private String source;

    public ImageItem(String path, String source) {
        this.path = path;
        this.source = source;
    }

    public String getPath() {
        return path;
    }

    public String getSource() {
        return source;
    }
}
