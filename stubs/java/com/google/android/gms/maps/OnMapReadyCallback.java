/* Stand-in for the Google Maps SDK (play-services-maps) OnMapReadyCallback, called by MapFragment.getMapAsync. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
