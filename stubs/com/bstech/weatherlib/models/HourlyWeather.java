// Stand-in for the weather library's hourly model (not served). epochDateTime is in seconds, temperature in °C.
package com.bstech.weatherlib.models;

public class HourlyWeather {
    public long epochDateTime;
    public String timeZone;
    public double temperature;
    public int icon;
    public String weatherText;
    public int rainProbability;
}
