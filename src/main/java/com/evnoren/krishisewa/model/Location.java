package com.evnoren.krishisewa.model;

/**
 * A place given by district, state, village and pincode.
 */
public class Location {

    private String district;
    private String state;
    private String village;
    private String pincode;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
