/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) GeoJsonSource: features given as a GeoJSON string, read with
   the com.mapbox.geojson types. */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {
    private final String geoJson;

    public GeoJsonSource(String id, String geoJson) {
        super(id);
        this.geoJson = geoJson;
    }

    /** All the source's features; no filter is applied. */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> features = FeatureCollection.fromJson(geoJson).features();
        return features == null ? new ArrayList<>() : features;
    }
}
