/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) style Source: data a style's layers draw, known by its id. */
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
