/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) TileSet: a TileJSON version and the tile URL templates. */
package com.mapbox.mapboxsdk.style.sources;

public class TileSet {
    private final String tilejson;
    private final String[] tiles;

    public TileSet(String tilejson, String... tiles) {
        this.tilejson = tilejson;
        this.tiles = tiles;
    }

    public String[] getTiles() {
        return tiles;
    }
}
