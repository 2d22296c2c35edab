/*
 * One step of the rainfall colour scale: a numeric limit read from the "lte" key and a colour
 * string. getJson writes both back under the same keys.
 */
package com.minerix.boosteragro.models.weather.rainfall;

import org.json.JSONException;
import org.json.JSONObject;

public class RefColor {

    private final double mUpperLimit;
    private final String mColor;

    public RefColor(JSONObject json) throws JSONException {
        this.mUpperLimit = json.getDouble("lte");
        this.mColor = json.getString("color");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("lte", mUpperLimit);
        json.put("color", mColor);
        return json;
    }

    public double getUpperLimit() {
        return mUpperLimit;
    }

    public String getColor() {
        return mColor;
    }
}
