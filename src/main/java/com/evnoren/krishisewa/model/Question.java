package com.evnoren.krishisewa.model;

import java.util.ArrayList;

/**
 * A problem option with its description, image, date and picture list.
 */
public class Question {

    private String title;
    private String description;
    private String image;
    private String date;
    private ArrayList<Option> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Option> getItems() {
        return items;
    }

    public void setItems(ArrayList<Option> items) {
        this.items = items;
    }
}
