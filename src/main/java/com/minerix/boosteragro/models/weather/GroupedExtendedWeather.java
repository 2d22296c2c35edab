/*
 * Sits at the top of the weather data tree. It holds a location, a timestamp, per-source data
 * keyed by source name, a daily forecast list and a list of day groups, and each day group holds
 * hourly groups in turn. The constructor parses the whole tree from one JSON object, and getJson
 * rebuilds it under the same keys, handing each element to its own class. Location and timestamp
 * must be present, while the three collections are optional.
 */
package com.minerix.boosteragro.models.weather;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupedExtendedWeather {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SOURCES_DATA = "sources_data";
    private static final String DAILY_WEATHERS = "daily_weathers";
    private static final String GROUPED_DATE_WEATHERS = "grouped_date_weathers";
    private static final String UPDATED_AT = "updated_at";
    public static final String GROUPED_EXTENDED_WEATHER = "grouped_extended_weather";

    private double mLatitude;
    private double mLongitude;
    private final HashMap<String, WeatherSourceData> mWeatherSourcesData;
    private final ArrayList<DailyWeather> mDailyWeathers;
    private ArrayList<GroupedDateWeather> mGroupedDateWeathers;
    private long mUpdatedAt;

    public GroupedExtendedWeather(JSONObject object) throws JSONException {
        // Latitude and longitude are read first and have no fallback. A missing or non-numeric
        // value throws JSONException before any collection is parsed.
        mLatitude = object.getDouble(LATITUDE);
        mLongitude = object.getDouble(LONGITUDE);

        // Each collection is parsed in its own try block. A missing or broken array leaves that
        // collection empty or partly filled, and parsing moves on to the next one. For example, if
        // the third daily entry fails, the first two stay in the list and the day groups are still
        // read.
        mWeatherSourcesData = new HashMap<>();
        try {
            JSONArray array = object.getJSONArray(SOURCES_DATA);
            for (int i = 0; i < array.length(); i++) {
                WeatherSourceData data = new WeatherSourceData(array.getJSONObject(i));
                // Entries are keyed by their source name. If two entries share a name, the later
                // one replaces the earlier.
                mWeatherSourcesData.put(data.getSource(), data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mDailyWeathers = new ArrayList<>();
        try {
            JSONArray array = object.getJSONArray(DAILY_WEATHERS);
            for (int i = 0; i < array.length(); i++) {
                mDailyWeathers.add(new DailyWeather(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mGroupedDateWeathers = new ArrayList<>();
        try {
            JSONArray array = object.getJSONArray(GROUPED_DATE_WEATHERS);
            for (int i = 0; i < array.length(); i++) {
                mGroupedDateWeathers.add(new GroupedDateWeather(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is read after the collections, so a missing updated_at throws JSONException even
        // when every array parsed.
        mUpdatedAt = object.getLong(UPDATED_AT);
    }

    public JSONObject getJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(LATITUDE, mLatitude);
        object.put(LONGITUDE, mLongitude);

        JSONArray sourceArray = new JSONArray();
        // HashMap iteration order is unspecified, so the sources array may come out in a different
        // order than it was read. The constructor keys entries by source again, so the order does
        // not matter on reload.
        for (WeatherSourceData sourceData : mWeatherSourcesData.values()) {
            if (sourceData != null) {
                sourceArray.put(sourceData.getJson());
            }
        }
        object.put(SOURCES_DATA, sourceArray);

        JSONArray dailyArray = new JSONArray();
        for (DailyWeather dailyWeather : mDailyWeathers) {
            if (dailyWeather != null) {
                dailyArray.put(dailyWeather.getJsonObject());
            }
        }
        object.put(DAILY_WEATHERS, dailyArray);

        JSONArray groupedArray = new JSONArray();
        for (GroupedDateWeather groupedDateWeather : mGroupedDateWeathers) {
            if (groupedDateWeather != null) {
                groupedArray.put(groupedDateWeather.getJson());
            }
        }
        object.put(GROUPED_DATE_WEATHERS, groupedArray);

        object.put(UPDATED_AT, mUpdatedAt);

        return object;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public HashMap<String, WeatherSourceData> getWeatherSourceData() {
        return mWeatherSourcesData;
    }

    public ArrayList<DailyWeather> getDailyWeathers() {
        return mDailyWeathers;
    }

    public ArrayList<GroupedDateWeather> getGroupedDateWeathers() {
        return mGroupedDateWeathers;
    }

    public void setGroupedDateWeathers(ArrayList<GroupedDateWeather> weathers) {
        mGroupedDateWeathers = weathers;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * The argument is unboxed, so passing null throws NullPointerException.
     */
    public void setUpdatedAt(Long updatedAt) {
        mUpdatedAt = updatedAt;
    }
}
