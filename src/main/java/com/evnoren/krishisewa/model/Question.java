/*
 * Mutable holder for one problem option with the same shape as ProblemReport. The picture list is
 * stored and returned by reference, so it is shared with whoever set it.
 */
package com.evnoren.krishisewa.model;

import java.util.ArrayList;

/**
 * A problem option: its id, title, description, created date and pictures.
 */
public class Question {

    private String id;
    private String title;
    private String brief;
    private String created;
    /**
     * Null until setItems runs; each Option carries a thumbnail and a large URL.
     */
    private ArrayList<Option> items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public ArrayList<Option> getItems() {
        return items;
    }

    public void setItems(ArrayList<Option> items) {
        this.items = items;
    }
}
