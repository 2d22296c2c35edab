/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) CameraUpdateFactory. */
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() { }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }
}
