/*
 * Holds the weather entries recorded for one hour: an hour number plus a list of Weather objects.
 * Each entry is parsed from JSON and written back to JSON by Weather itself.
 */
package com.minerix.boosteragro.models.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupedWeather {

    private static final String HOUR = "hour";
    private static final String WEATHERS = "weathers";

    private int mHour;
    private ArrayList<Weather> mWeathers;

    /**
     * Both keys are required. An element that cannot be parsed throws and aborts the whole group.
     */
    public GroupedWeather(JSONObject object) throws JSONException {
        mHour = object.getInt(HOUR);
        JSONArray array = object.getJSONArray(WEATHERS);
        mWeathers = new ArrayList<>();
        for (int i =0; i < array.length(); i++) {
            mWeathers.add(new Weather(array.getJSONObject(i)));
        }
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(HOUR, mHour);
        JSONArray array = new JSONArray();
        for (Weather weather : mWeathers) {
            // Null entries can appear only through setWeathers or through changes to the live list
            // returned by getWeathers. They are skipped when writing JSON.
            if (weather != null) {
                array.put(weather.getJsonObject());
            }
        }
        object.put(WEATHERS, array);
        return object;
    }

    public int getHour() {
        return mHour;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public ArrayList<Weather> getWeathers() {
        return mWeathers;
    }

    public void setWeathers(ArrayList<Weather> weathers) {
        mWeathers = weathers;
    }
}
