/*
 * Parses a radar-tile listing from JSON into two lists of date strings, a forecast start date and
 * an update timestamp. getJson writes the same keys back out, so new RadarTilesData(d.getJson())
 * rebuilds an equal object. The date strings are also spliced into tile URL templates, one URL per
 * date, with the {x}/{y}/{z} placeholders left literal for a map layer to fill in.
 */
package com.minerix.boosteragro.models.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarTilesData {

    private static final String CURRENT_TILES_DATES = "current_tiles_dates";
    private static final String FORECAST_TILES_START_DATE = "forecast_tiles_start_date";
    private static final String FORECAST_TILES_DATES = "forecast_tiles_dates";
    private static final String UPDATED_AT = "updated_at";

    /**
     * Filled from the "current_tiles_dates" array and written back under the same key, keeping the
     * JSON array order.
     */
    private final ArrayList<String> mObservedTilesDates;
    private final String mProjectedTilesStartDate;
    private final ArrayList<String> mProjectedTilesDates;
    private final long mUpdatedAt;

    /**
     * Every key is required: if any one is missing, the org.json getters throw JSONException and
     * no object is produced.
     */
    public RadarTilesData(JSONObject json) throws JSONException {
        this.mObservedTilesDates = new ArrayList<>();
        JSONArray currentTilesJson = json.getJSONArray(CURRENT_TILES_DATES);
        for (int i = 0; i < currentTilesJson.length(); i++) {
            mObservedTilesDates.add(currentTilesJson.getString(i));
        }
        this.mProjectedTilesStartDate = json.getString(FORECAST_TILES_START_DATE);
        this.mProjectedTilesDates = new ArrayList<>();
        JSONArray forecastTilesJson = json.getJSONArray(FORECAST_TILES_DATES);
        for (int i = 0; i < forecastTilesJson.length(); i++) {
            mProjectedTilesDates.add(forecastTilesJson.getString(i));
        }
        this.mUpdatedAt = json.getLong(UPDATED_AT);
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray currentTilesJson = new JSONArray();
        for (int i = 0; i < this.mObservedTilesDates.size(); i++) {
            currentTilesJson.put(this.mObservedTilesDates.get(i));
        }
        json.put(CURRENT_TILES_DATES, currentTilesJson);
        json.put(FORECAST_TILES_START_DATE, mProjectedTilesStartDate);
        JSONArray forecastTilesJson = new JSONArray();
        for (int i = 0; i < this.mProjectedTilesDates.size(); i++) {
            forecastTilesJson.put(this.mProjectedTilesDates.get(i));
        }
        json.put(FORECAST_TILES_DATES, forecastTilesJson);
        json.put(UPDATED_AT, mUpdatedAt);
        return json;
    }

    /**
     * Returns the internal list itself, so changes a caller makes also show up in getJson and in
     * the URL methods.
     */
    public ArrayList<String> getObservedTilesDates() {
        return mObservedTilesDates;
    }

    public ArrayList<String> getProjectedTilesDates() {
        return mProjectedTilesDates;
    }

    /**
     * Builds a fresh list on every call, with one URL per observed date in the same order. Each
     * date is inserted verbatim as a path segment, with no encoding.
     */
    public ArrayList<String> getObservedTilesUrls() {
        ArrayList<String> observedTilesUrls = new ArrayList<>();
        for (int i = 0; i < mObservedTilesDates.size(); i++) {
            observedTilesUrls.add("https://api.weather.example:9443/app/radar/tiles/" + mObservedTilesDates.get(i) + "/{x}/{y}/{z}.png");
        }
        return observedTilesUrls;
    }

    /**
     * Every URL carries the single forecast start date as one segment, followed by its own date.
     * For example, start "S" with dates ["A","B"] gives two URLs ending "/S/A/{x}/{y}/{z}.png" and
     * "/S/B/{x}/{y}/{z}.png".
     */
    public ArrayList<String> getProjectedTilesUrls() {
        ArrayList<String> projectedTilesUrls = new ArrayList<>();
        for (int i = 0; i < mProjectedTilesDates.size(); i++) {
            projectedTilesUrls.add("https://api.weather.example:9443/app/radarFcst/tiles/" + mProjectedTilesStartDate + "/" + mProjectedTilesDates.get(i) + "/{x}/{y}/{z}.png");
        }
        return projectedTilesUrls;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }
}
