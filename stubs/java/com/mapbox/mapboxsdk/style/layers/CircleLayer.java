/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) CircleLayer: draws the points of a source as circles. */
package com.mapbox.mapboxsdk.style.layers;

public class CircleLayer extends Layer {
    private final String sourceId;
    private String sourceLayer;

    public CircleLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    public CircleLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
