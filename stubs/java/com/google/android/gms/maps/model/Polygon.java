/* Stand-in for the Google Maps SDK (play-services-maps) Polygon: a polygon on a GoogleMap, made by GoogleMap.addPolygon.
   Like the map's own, getPoints returns a copy of the outline closed by a repeat of its first point. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> mMapPolygons;
    private final List<LatLng> mPoints;

    /** Made by GoogleMap.addPolygon, which passes its own polygon list. */
    public Polygon(PolygonOptions options, List<Polygon> mapPolygons) {
        mMapPolygons = mapPolygons;
        mPoints = new ArrayList<>(options.getPoints());
        if (!mPoints.isEmpty() && !mPoints.get(0).equals(mPoints.get(mPoints.size() - 1))) {
            mPoints.add(mPoints.get(0));
        }
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void remove() {
        mMapPolygons.remove(this);
    }
}
