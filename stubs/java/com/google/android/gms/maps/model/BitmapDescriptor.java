/* Stand-in for the Google Maps SDK (play-services-maps) BitmapDescriptor: a marker icon, here only the resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
