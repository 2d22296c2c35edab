/*
 * Pairs a date, stored as a long, with a rainfall amount, both read from the "date" and "rainfall"
 * keys. getJson writes the same two keys, so its output can be parsed back.
 */
package com.minerix.boosteragro.models.weather.rainfall;

import org.json.JSONException;
import org.json.JSONObject;

public class DateRainfall {

    private final long mDate;
    private final double mRainfall;

    public DateRainfall(JSONObject json) throws JSONException {
        this.mDate = json.getLong("date");
        this.mRainfall = json.getDouble("rainfall");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("date", mDate);
        json.put("rainfall", mRainfall);
        return json;
    }

    public long getDate() {
        return mDate;
    }

    public double getRainfall() {
        return mRainfall;
    }
}
