/*
 * Records that a screen was seen at a given time, as a screen name and a long date, and converts
 * between that pair and a JSON object with the keys screen and date.
 */
package com.minerix.boosteragro.models.advertising;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracking {
    private final String mScreen;
    private final long mDate;

    public Tracking(String screen, long date) {
        this.mScreen = screen;
        this.mDate = date;
    }

    public Tracking(JSONObject json) throws JSONException {
        mScreen = json.getString("screen");
        mDate = json.getLong("date");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.accumulate("screen", mScreen);
        json.accumulate("date", mDate);
        return json;
    }

    public String getScreen() {
        return mScreen;
    }

    public long getDate() {
        return mDate;
    }
}
