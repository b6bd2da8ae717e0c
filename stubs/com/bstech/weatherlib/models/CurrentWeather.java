// Stand-in for the weather library's current-conditions model (not served).
// Temperatures in °C, wind speed in km/h, pressure in mb, visibility in km; -999 marks a missing value.
package com.bstech.weatherlib.models;

public class CurrentWeather {
    public long epochDateTime;
    public String timeZone;
    public double temperature;
    public double minTemperature;
    public double maxTemperature;
    public double dewPoint;
    public double visibility;
    public double pressure;
    public double windSpeed;
    public String windDirection;
    public String weatherText;
    public int weatherIcon;
    public int humidity;
    public int cloudCover;
    public int uvIndex;
}
