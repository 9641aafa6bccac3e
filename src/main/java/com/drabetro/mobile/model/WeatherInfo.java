/*
 * Parses today's weather into a temperature text and a numeric code; missing keys read as "" and
 * 0. A blank temperature makes AppUtils.isEmpty treat the weather as absent.
 */
package com.drabetro.mobile.model;

import org.json.JSONObject;

/**
 * Today's weather: {"temperature": "8-12°C", "code": 1}.
 */
public class WeatherInfo {

    private String temperature;
    private int weatherCode;

    public WeatherInfo(JSONObject json) {
        temperature = json.optString("temperature");
        weatherCode = json.optInt("code");
    }

    public String getTemperature() {
        return temperature;
    }

    public int getWeatherCode() {
        return weatherCode;
    }
}
