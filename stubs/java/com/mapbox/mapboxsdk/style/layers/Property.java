/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) Property constants: the layer visibility values. */
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
    public static final String VISIBLE = "visible";
    public static final String NONE = "none";

    private Property() { }
}
