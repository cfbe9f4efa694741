/*
 * Mutable holder with no logic: each setter stores its value as given, nothing is checked or
 * defaulted, and an unset field reads as null. The English and Nepali titles are separate fields,
 * and nothing here picks between them.
 */
package com.evnoren.krishisewa.model;

/**
 * A district: its id, its English and Nepali titles and its state.
 */
public class Advice {

    private String id;
    private String titleEn;
    private String titleNp;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleNp() {
        return titleNp;
    }

    public void setTitleNp(String titleNp) {
        this.titleNp = titleNp;
    }

    public void setState(String state) {
        this.state = state;
    }
}
