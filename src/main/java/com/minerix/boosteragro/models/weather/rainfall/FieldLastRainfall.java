/*
 * Parses one field's recent rainfall: its name, its coordinates, a list of daily DateRainfall
 * entries and an accumulated total. Each daily entry is handed to DateRainfall's constructor on
 * the way in and to its getJson on the way out.
 */
package com.minerix.boosteragro.models.weather.rainfall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldLastRainfall {

    private final String mFieldName;
    private final double mLatitude, mLongitude;
    private final ArrayList<DateRainfall> mDatesRainfall;
    /**
     * Read directly from "last_7_days" and not computed from the daily entries, so it may not
     * equal their sum.
     */
    private final double mAccumRainfall;

    public FieldLastRainfall(JSONObject json) throws JSONException {
        this.mFieldName = json.getString("field_name");
        this.mLatitude = json.getDouble("latitude");
        this.mLongitude = json.getDouble("longitude");
        // The daily array must hold JSON objects: the first element that isn't one makes
        // getJSONObject throw, and the whole field fails to parse. Entries keep array order, and
        // their number isn't checked.
        JSONArray datesRainfallJson = json.getJSONArray("last_7_daily");
        this.mDatesRainfall = new ArrayList<>();
        for (int i = 0; i < datesRainfallJson.length(); i++) {
            mDatesRainfall.add(new DateRainfall(datesRainfallJson.getJSONObject(i)));
        }
        this.mAccumRainfall = json.getDouble("last_7_days");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("field_name", mFieldName);
        json.put("latitude", mLatitude);
        json.put("longitude", mLongitude);
        JSONArray datesRainfallJson = new JSONArray();
        // Null entries are skipped, so the written array may be shorter than the list a caller
        // holds through getDatesRainfall.
        for (DateRainfall dateRainfall : mDatesRainfall) {
            if (dateRainfall != null) {
                datesRainfallJson.put(dateRainfall.getJson());
            }
        }
        json.put("last_7_daily", datesRainfallJson);
        json.put("last_7_days", mAccumRainfall);
        return json;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public ArrayList<DateRainfall> getDatesRainfall() {
        return mDatesRainfall;
    }

    public double getAccumRainfall() {
        return mAccumRainfall;
    }
}
