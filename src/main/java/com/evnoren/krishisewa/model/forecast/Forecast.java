/*
 * Mutable holder for one entry that links to its parents only by id strings, not by object
 * references. Resolving those ids to objects is up to the caller.
 */
package com.evnoren.krishisewa.model.forecast;

/**
 * A crop: its id, category id, group id, title, image URL and created date.
 */
public class Forecast {

    private String id;
    /**
     * Parent ids kept exactly as given; nothing checks that they match an existing category or
     * group.
     */
    private String categoryId;
    private String groupId;
    private String title;
    private String image;
    private String created;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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
