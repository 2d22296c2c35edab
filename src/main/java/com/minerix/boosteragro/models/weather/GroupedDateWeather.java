/*
 * Groups the hourly weather buckets of one day: the day string plus a list of GroupedWeather
 * entries. Each entry is parsed from JSON and written back to JSON by GroupedWeather itself.
 */
package com.minerix.boosteragro.models.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupedDateWeather {
    private static final String DAY = "day";
    private static final String GROUPED_WEATHERS = "grouped_weathers";
    private String mDay;

    private ArrayList<GroupedWeather> mGroupedWeathers;

    /**
     * Both keys are required. Any entry that fails to parse throws, so a partly read list is never
     * kept.
     */
    public GroupedDateWeather(JSONObject object) throws JSONException {
        mDay = object.getString(DAY);
        JSONArray array = object.getJSONArray(GROUPED_WEATHERS);
        mGroupedWeathers = new ArrayList<>();
        for (int i =0; i < array.length(); i++) {
            mGroupedWeathers.add(new GroupedWeather(array.getJSONObject(i)));
        }
    }

    public JSONObject getJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(DAY, mDay);
        JSONArray array = new JSONArray();
        for (GroupedWeather groupedWeather : mGroupedWeathers) {
            // Null entries can only come from a list passed to setGroupedWeathers or from changes
            // to the live list returned by getGroupedWeathers. They are left out of the output
            // rather than written.
            if (groupedWeather != null) {
                array.put(groupedWeather.getJsonObject());
            }
        }
        object.put(GROUPED_WEATHERS, array);
        return object;
    }

    public String getDay() {
        return mDay;
    }

    public void setDay(String day) {
        mDay = day;
    }

    public ArrayList<GroupedWeather> getGroupedWeathers() {
        return mGroupedWeathers;
    }

    public void setGroupedWeathers(ArrayList<GroupedWeather> weathers) {
        mGroupedWeathers = weathers;
    }
}
