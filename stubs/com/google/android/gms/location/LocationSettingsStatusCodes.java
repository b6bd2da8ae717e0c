// Stand-in for Google Play services location (the served play-services-location never answers
// under Robolectric): hands on to Android's LocationManager.
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8;
}
