/*
 * Immutable description of one weather source: an identifier, a full and a short name, and a
 * colour string. All four are read from required JSON string keys, and getJson writes them back
 * under the same keys, so the two form a round trip.
 */
package com.minerix.boosteragro.models.weather;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSourceData {

    private static final String SOURCE = "source";
    private static final String NAME = "name";
    private static final String SHORT_NAME = "short_name";
    private static final String COLOR = "color";

    private final String mSource;
    private final String mName;
    private final String mShortName;
    private final String mColor;

    /**
     * If any of the four keys is missing, getString throws JSONException. Values are kept exactly
     * as given, so the colour is neither parsed nor validated.
     */
    public WeatherSourceData(JSONObject json) throws JSONException {
        this.mSource = json.getString(SOURCE);
        this.mName = json.getString(NAME);
        this.mShortName = json.getString(SHORT_NAME);
        this.mColor = json.getString(COLOR);
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(SOURCE, mSource);
        json.put(NAME, mName);
        json.put(SHORT_NAME, mShortName);
        json.put(COLOR, mColor);
        return json;
    }

    public String getSource() {
        return mSource;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getColor() {
        return mColor;
    }
}
