package com.evnoren.krishisewa.model;

import java.util.ArrayList;

/**
 * A reported crop problem with its symptom, diagnosis, remedy and pictures.
 */
public class ProblemReport {

    private String cropName;
    private String symptom;
    private String diagnosis;
    private String remedy;
    private ArrayList<Option> items;

    public String getCropName() {
        return cropName;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getRemedy() {
        return remedy;
    }

    public void setRemedy(String remedy) {
        this.remedy = remedy;
    }

    public ArrayList<Option> getItems() {
        return items;
    }

    public void setItems(ArrayList<Option> items) {
        this.items = items;
    }
}
