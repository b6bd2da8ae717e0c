// Stand-in for Google Play services location (the served play-services-location never answers
// under Robolectric): hands on to Android's LocationManager.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
