package com.evnoren.krishisewa.model.farm;

/**
 * An attached file with its name and URL.
 */
public class Attachment {

    private String fileName;
    private String fileUrl;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
