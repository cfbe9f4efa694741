package com.evnoren.krishisewa.model.forecast;

/**
 * A weather forecast for one date.
 */
public class Forecast {

    private String date;
    private String condition;
    private String temperature;
    private String humidity;
    private String rainfall;
    private String wind;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getRainfall() {
        return rainfall;
    }

    public void setRainfall(String rainfall) {
        this.rainfall = rainfall;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}
