/*
 * Immutable record: both constructors set every field once, and there are no setters. The
 * two-argument form leaves the four cm texts and three tm texts null, so any code reading them
 * must expect null for messages built that way.
 */
package com.evnoren.krishisewa.model;

/**
 * One chat message: a "question" or an "answer". An answer may carry the separate control-measure
 * and treatment texts.
 */
public class ChatMessage {

    /**
     * The main body of the message; with the long constructor it sits beside the separate cm and
     * tm texts.
     */
    private String text;
    private String cmPhysical;
    private String cmBiological;
    private String cmBotanical;
    private String cmChemical;
    private String tmOrganic;
    private String tmChemical;
    private String tmOthers;
    private String type;

    public ChatMessage(String text, String type) {
        this.text = text;
        this.type = type;
    }

    /**
     * Every argument is a String, so swapping two of them still compiles unnoticed; note that type
     * comes last here but second in the short form.
     */
    public ChatMessage(String text, String cmPhysical, String cmBiological, String cmBotanical,
                       String cmChemical, String tmOrganic, String tmChemical, String tmOthers, String type) {
        this.text = text;
        this.cmPhysical = cmPhysical;
        this.cmBiological = cmBiological;
        this.cmBotanical = cmBotanical;
        this.cmChemical = cmChemical;
        this.tmOrganic = tmOrganic;
        this.tmChemical = tmChemical;
        this.tmOthers = tmOthers;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public String getCmPhysical() {
        return cmPhysical;
    }

    public String getCmBiological() {
        return cmBiological;
    }

    public String getCmBotanical() {
        return cmBotanical;
    }

    public String getCmChemical() {
        return cmChemical;
    }

    public String getTmOrganic() {
        return tmOrganic;
    }

    public String getTmChemical() {
        return tmChemical;
    }

    public String getTmOthers() {
        return tmOthers;
    }

    public String getType() {
        return type;
    }
}
