// Stand-in for the weather library's location model (com.bstech.weatherlib, not served):
// only the members that the app calls.
package com.bstech.weatherlib.models;

import java.io.Serializable;

/**
 * Serializable holder for one location's data, with public fields and private fields behind
 * accessors; weatherData is transient, so serializing the model drops it and a deserialized copy
 * returns null from getWeatherData.
 */
public class LocationModel implements Serializable {
    public int state;
    public String name;
    public String address;
    public String timeZone;
    public int loadMode;

    private String id;
    private String tag;
    private double latitude;
    private double longitude;
    private String locationKey;
    private String tabId;
    private int tabIndex;
    private int selectedDay;
    private int position;
    private transient CurrentWeather weatherData;

    public LocationModel() {
    }

    public LocationModel(String locationKey, String name, String tabId, int tabIndex) {
        this.locationKey = locationKey;
        this.name = name;
        this.address = name;
        this.tabId = tabId;
        this.tabIndex = tabIndex;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /**
     * Keeps an int id as its decimal text, so getId gives "7" after setId(7).
     */
    public void setId(int id) { this.id = String.valueOf(id); }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getLocationKey() { return locationKey; }
    public void setLocationKey(String locationKey) { this.locationKey = locationKey; }
    public String getTabId() { return tabId; }
    public void setTabId(String tabId) { this.tabId = tabId; }
    public int getTabIndex() { return tabIndex; }
    public void setTabIndex(int tabIndex) { this.tabIndex = tabIndex; }
    public int getSelectedDay() { return selectedDay; }
    public void setSelectedDay(int selectedDay) { this.selectedDay = selectedDay; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    /** The key under which this location's listeners are registered: "tab_" + tabId. */
    public String getListenerKey() { return "tab_" + tabId; }
    public CurrentWeather getWeatherData() { return weatherData; }
    public void setWeatherData(CurrentWeather weatherData) { this.weatherData = weatherData; }
}
