// Stand-in for Google Maps' BitmapDescriptor: the image of a marker (a drawable resource id here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
