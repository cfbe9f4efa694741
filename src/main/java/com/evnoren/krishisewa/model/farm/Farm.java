/*
 * Mutable holder for a solution record, with one getter and setter per text. Besides the
 * introduction, it keeps symptom and precaution texts, four cm texts and three tm texts. The cm
 * and tm texts carry the same seven names as ChatMessage's long constructor, so one Farm's getters
 * can fill that constructor in the same order. Every field is a plain string and starts null.
 */
package com.evnoren.krishisewa.model.farm;

/**
 * The solution given to a consultation: its status, introduction and methods.
 */
public class Farm {

    /**
     * Kept as a free string; nothing here limits its values.
     */
    private String status;
    private String introduction;
    private String symptom;
    private String precaution;
    /**
     * The four cm texts, in the order physical, biological, botanical, chemical, the same order
     * ChatMessage's constructor takes them in.
     */
    private String cmPhysical;
    private String cmBiological;
    private String cmBotanical;
    private String cmChemical;
    /**
     * The three tm texts, in the order organic, chemical, others.
     */
    private String tmOrganic;
    private String tmChemical;
    private String tmOthers;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getPrecaution() {
        return precaution;
    }

    public void setPrecaution(String precaution) {
        this.precaution = precaution;
    }

    public String getCmPhysical() {
        return cmPhysical;
    }

    public void setCmPhysical(String cmPhysical) {
        this.cmPhysical = cmPhysical;
    }

    public String getCmBiological() {
        return cmBiological;
    }

    public void setCmBiological(String cmBiological) {
        this.cmBiological = cmBiological;
    }

    public String getCmBotanical() {
        return cmBotanical;
    }

    public void setCmBotanical(String cmBotanical) {
        this.cmBotanical = cmBotanical;
    }

    public String getCmChemical() {
        return cmChemical;
    }

    public void setCmChemical(String cmChemical) {
        this.cmChemical = cmChemical;
    }

    public String getTmOrganic() {
        return tmOrganic;
    }

    public void setTmOrganic(String tmOrganic) {
        this.tmOrganic = tmOrganic;
    }

    public String getTmChemical() {
        return tmChemical;
    }

    public void setTmChemical(String tmChemical) {
        this.tmChemical = tmChemical;
    }

    public String getTmOthers() {
        return tmOthers;
    }

    public void setTmOthers(String tmOthers) {
        this.tmOthers = tmOthers;
    }
}
