// Stand-in for Play services' LocationCallback: receives the locations a FusedLocationProviderClient delivers.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
