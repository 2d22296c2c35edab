/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) RasterLayer: draws a raster source's tiles. */
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
    private final String sourceId;
    private TransitionOptions rasterOpacityTransition;

    public RasterLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setRasterOpacityTransition(TransitionOptions options) {
        rasterOpacityTransition = options;
    }

    /** Null until set. */
    @SuppressWarnings("unchecked")
    public PropertyValue<Float> getRasterOpacity() {
        return (PropertyValue<Float>) getProperty("raster-opacity");
    }
}
