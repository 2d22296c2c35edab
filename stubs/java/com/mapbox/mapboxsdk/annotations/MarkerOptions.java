/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) annotations MarkerOptions: the settings a Marker is made from. */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The marker these options describe; MapboxMap.addMarker puts it on the map. */
    public Marker getMarker() {
        return new Marker(this);
    }
}
