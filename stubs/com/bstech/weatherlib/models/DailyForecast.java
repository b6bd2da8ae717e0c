// Stand-in for the weather library's daily model (not served). Times are epoch seconds,
// temperatures °C, wind speed km/h, precipitation mm.
package com.bstech.weatherlib.models;

public class DailyForecast {
    public long time;
    public String timeZone;
    public int weatherIcon;
    public double maxTemperature;
    public double minTemperature;
    public String summary;
    public double precipitation;
    public int thunderstormProbability;
    public int cloudCover;
    public String moonPhase;
    public double windSpeed;
    public String windDirection;
    public long sunrise;
    public long sunset;
    public int rainProbability;
    public int snowProbability;
}
