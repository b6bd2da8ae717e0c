// Stand-in for Google Play services location (the served play-services-location never answers
// under Robolectric): hands on to Android's LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
