/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) CameraUpdate: a camera move, turned into a position for a map. */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
