package com.evnoren.krishisewa.model;

/**
 * A development stage of a crop: its id, title, image URL and created date.
 */
public class Location {

    private String id;
    private String title;
    private String image;
    private String created;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
