/*
 * Aggregate of one consultation. Flat strings describe the reported problem, and three references
 * tie in the rest: a list of Contact messages, a Farm with the solution, and an Address with the
 * verification. Setters keep the objects and the list they are given, and getters return them
 * unchanged, so edits through either side are shared. Each reference stays null until its setter
 * runs.
 */
package com.evnoren.krishisewa.model.farm;

import java.util.ArrayList;

/**
 * A consultation: the reported problem, its conversation, its solution and its verification.
 */
public class Consultation {

    private String problemId;
    private String cropName;
    private String category;
    private String group;
    private String stage;
    private String part;
    private String option;
    private String notes;
    private String date;
    /**
     * The conversation in list order; it stays null, not empty, until setContacts runs.
     */
    private ArrayList<Contact> contacts;
    /**
     * The solution record for this consultation, with its status and method texts.
     */
    private Farm farm;
    /**
     * The verification record, holding the user's and admin's messages and the verify state.
     */
    private Address address;

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public String getCropName() {
        return cropName;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    public Farm getFarm() {
        return farm;
    }

    public void setFarm(Farm farm) {
        this.farm = farm;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
