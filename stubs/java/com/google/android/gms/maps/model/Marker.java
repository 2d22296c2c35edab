/* Stand-in for the Google Maps SDK (play-services-maps) Marker: a marker on a GoogleMap, made by GoogleMap.addMarker.
   It keeps its position (moved by a drag) and leaves the map's list on remove(). */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMapMarkers;
    private final String mTitle;
    private final boolean mDraggable;
    private LatLng mPosition;

    /** Made by GoogleMap.addMarker, which passes its own marker list. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mTitle = options.getTitle();
        mDraggable = options.isDraggable();
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
