/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) Style: a loaded map style holding sources and layers by id.
   A new one starts empty (none of the named style's own layers), so addLayerBelow a missing layer puts it on top. */
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }

    private final String uri;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    /** Bottom first. */
    private final List<Layer> layers = new ArrayList<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addSource(@NonNull Source source) {
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public boolean removeSource(@NonNull String sourceId) {
        return sources.remove(sourceId) != null;
    }

    public void addLayerBelow(@NonNull Layer layer, @NonNull String below) {
        Layer other = getLayer(below);
        layers.add(other == null ? layers.size() : layers.indexOf(other), layer);
    }

    public Layer getLayer(@NonNull String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    public boolean removeLayer(@NonNull String layerId) {
        return layers.remove(getLayer(layerId));
    }
}
