/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) Projection: a plain Web Mercator projection of the whole world
   at the camera's zoom (512 px wide at zoom 0), with no panning: the same point always gives the same pixel. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private final MapboxMap mapboxMap;

    Projection(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    @NonNull
    public PointF toScreenLocation(@NonNull LatLng location) {
        double worldSize = 512 * Math.pow(2, mapboxMap.getCameraPosition().zoom);
        double sinLatitude = Math.sin(Math.toRadians(location.getLatitude()));
        double x = (location.getLongitude() + 180) / 360 * worldSize;
        double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize;
        return new PointF((float) x, (float) y);
    }
}
