/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) MapboxMap. It renders nothing: it keeps its style, markers,
   camera and zoom limits, answers queryRenderedFeatures from the GeoJSON of circle layers' sources, and calls the
   click listeners when a test delivers a tap with performMapClick. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    public interface OnMapClickListener {
        /** True when the click is handled; later listeners then don't get it. */
        boolean onMapClick(@NonNull LatLng point);
    }

    /** How far, in pixels, a point feature counts as being at a queried pixel. */
    private static final float HIT_RADIUS_PX = 10f;

    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private final AndroidGesturesManager gesturesManager = new AndroidGesturesManager();
    private final Projection projection = new Projection(this);
    private Style style;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private double minZoom = 0;
    private double maxZoom = 25.5;

    MapboxMap() { }

    /** The style loads later, on the main thread, as the real one does over the network. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            style = new Style(uri);
            callback.onStyleLoaded(style);
        });
    }

    /** Null until the style has loaded. */
    public Style getStyle() {
        return style;
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public AndroidGesturesManager getGesturesManager() {
        return gesturesManager;
    }

    public Marker addMarker(@NonNull MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        markers.add(marker);
        return marker;
    }

    /** A copy of the markers on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(@NonNull Marker marker) {
        markers.remove(marker);
    }

    /** Moves at once; the zoom is kept within the zoom limits. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        CameraPosition position = update.getCameraPosition(this);
        cameraPosition = new CameraPosition(position.target, Math.max(minZoom, Math.min(maxZoom, position.zoom)));
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return projection;
    }

    public void addOnMapClickListener(@NonNull OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    /** The point features of the named visible circle layers' GeoJSON sources that lie within HIT_RADIUS_PX of the
     *  pixel, by this map's projection. */
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull PointF coordinates, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        if (style == null) return found;
        for (String layerId : layerIds) {
            Layer layer = style.getLayer(layerId);
            if (!(layer instanceof CircleLayer) || Property.NONE.equals(layer.getVisibility().value)) continue;
            Source source = style.getSource(((CircleLayer) layer).getSourceId());
            if (!(source instanceof GeoJsonSource)) continue;
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point point = (Point) feature.geometry();
                PointF pixel = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                if (Math.hypot(pixel.x - coordinates.x, pixel.y - coordinates.y) <= HIT_RADIUS_PX) found.add(feature);
            }
        }
        return found;
    }

    // ---- For tests: a tap delivered as a user's would be ----

    /** A tap on the map at a point: the click listeners in the order added, until one returns true. */
    public void performMapClick(@NonNull LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            if (listener.onMapClick(point)) break;
        }
    }
}
