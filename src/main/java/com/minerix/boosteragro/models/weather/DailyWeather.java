/*
 * Holds one day's forecast: the date text, an icon code, minimum and maximum temperatures, and
 * rainfall. These are read from JSON and written back by getJsonObject under the same keys.
 */
package com.minerix.boosteragro.models.weather;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyWeather {

    private final String ICON_CODE = "icon_code";
    private final String mDate;
    private final int mIconCode;
    private final int mMinTemperature;
    private final int mMaxTemperature;
    private Double mRainfall;

    public DailyWeather(JSONObject object) throws JSONException {
        mDate = object.getString("date");
        mIconCode = object.getInt(ICON_CODE);
        mMinTemperature = object.getInt("min_temperature");
        mMaxTemperature = object.getInt("max_temperature");

        // Rainfall is optional. If the key is missing or not numeric, the exception is printed and
        // the value falls back to 0.0. The other four keys still must be present.
        try {
            mRainfall = object.getDouble("rainfall");
        } catch (Exception e) {
            e.printStackTrace();
            mRainfall = 0.0;
        }
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("date", mDate);
        object.put(ICON_CODE, mIconCode);
        object.put("min_temperature", mMinTemperature);
        object.put("max_temperature", mMaxTemperature);
        object.put("rainfall", mRainfall);
        return object;
    }

    public String getDay() {
        return mDate;
    }

    public int getIconCode() {
        return mIconCode;
    }

    public int getMinTemperature() {
        return mMinTemperature;
    }

    public int getMaxTemperature() {
        return mMaxTemperature;
    }

    /**
     * After construction this is never null, because the constructor always assigns either the
     * parsed value or 0.0.
     */
    public Double getRainfall() {
        return mRainfall;
    }

    public void setRainfall(Double rainfall) {
        this.mRainfall = rainfall;
    }
}
