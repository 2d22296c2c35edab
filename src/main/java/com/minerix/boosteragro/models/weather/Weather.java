/*
 * Holds one weather reading (source, temperature range, workability, rainfall, wind and humidity),
 * parsed from a flat JSON object in the constructor. getJsonObject writes it back under the same
 * keys. Every field has a setter, so getJsonObject emits the current, possibly edited, values
 * rather than the ones first parsed.
 */
package com.minerix.boosteragro.models.weather;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {

    /**
     * Some key constants are public and others private. Changing any key string changes both what
     * the constructor reads and what getJsonObject writes.
     */
    public static final String SOURCE = "source";
    public static final String WORKABLE = "workable";
    public static final String CAUTION = "caution";
    public static final String UNWORKABLE = "unworkable";
    public static final String MIN_TEMPERATURE = "min_temperature";
    public static final String MAX_TEMPERATURE = "max_temperature";
    private static final String WORKABILITY = "workability";
    public static final String RAINFALL = "rainfall";
    private static final String WIND_SPEED = "wind_speed";
    private static final String WIND_DIRECTION_DEGREE = "wind_direction_degree";
    private static final String WIND_DIRECTION_POINT = "wind_direction_point";
    private static final String HUMIDITY = "humidity";

    private String mSource;
    /**
     * Temperatures, wind values and humidity are ints while rainfall is a double, so getInt
     * truncates a fractional value for an int field, e.g. 12.7 is stored as 12.
     */
    private int mMinTemperature, mMaxTemperature;
    private String mWorkability;
    private double mRainfall;
    private int mWindSpeed, mWindDirectionDegree, mHumidity;
    private String mWindDirectionPoint;

    /**
     * All nine keys are required: the first one that is missing or can't be converted to the
     * requested type makes the constructor throw JSONException.
     */
    public Weather(JSONObject json) throws JSONException {
        mSource = json.getString(SOURCE);
        mMinTemperature = json.getInt(MIN_TEMPERATURE);
        mMaxTemperature = json.getInt(MAX_TEMPERATURE);
        mWorkability = json.getString(WORKABILITY);
        mRainfall = json.getDouble(RAINFALL);
        mWindSpeed = json.getInt(WIND_SPEED);
        mWindDirectionDegree = json.getInt(WIND_DIRECTION_DEGREE);
        mWindDirectionPoint = json.getString(WIND_DIRECTION_POINT);
        mHumidity = json.getInt(HUMIDITY);
    }

    /**
     * Writes the nine keys the constructor reads, so the result can be passed back to the
     * constructor to get an equal object. The exception is a String field set to null through its
     * setter: put drops that key, and parsing the result then throws.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(SOURCE, mSource);
        json.put(MIN_TEMPERATURE, mMinTemperature);
        json.put(MAX_TEMPERATURE, mMaxTemperature);
        json.put(WORKABILITY, mWorkability);
        json.put(RAINFALL, mRainfall);
        json.put(WIND_SPEED, mWindSpeed);
        json.put(WIND_DIRECTION_DEGREE, mWindDirectionDegree);
        json.put(WIND_DIRECTION_POINT, mWindDirectionPoint);
        json.put(HUMIDITY, mHumidity);
        return json;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * The setters store values with no checks, for example none that the minimum temperature stays
     * at or below the maximum.
     */
    public void setSource(String source) {
        this.mSource = source;
    }

    public int getMinTemperature() {
        return mMinTemperature;
    }

    public void setMinTemperature(int minTemperature) {
        this.mMinTemperature = minTemperature;
    }

    public int getMaxTemperature() {
        return mMaxTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.mMaxTemperature = maxTemperature;
    }

    public String getWorkability() {
        return mWorkability;
    }

    public void setWorkability(String workability) {
        this.mWorkability = workability;
    }

    public double getRainfall() {
        return mRainfall;
    }

    public void setRainfall(double rainfall) {
        this.mRainfall = rainfall;
    }

    public int getWindSpeed() {
        return mWindSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.mWindSpeed = windSpeed;
    }

    public int getWindDirectionDegree() {
        return mWindDirectionDegree;
    }

    public void setWindDirectionDegree(int windDirectionDegree) {
        this.mWindDirectionDegree = windDirectionDegree;
    }

    public String getWindDirectionPoint() {
        return mWindDirectionPoint;
    }

    public void setWindDirectionPoint(String windDirectionPoint) {
        this.mWindDirectionPoint = windDirectionPoint;
    }

    public int getHumidity() {
        return mHumidity;
    }

    public void setHumidity(int humidity) {
        this.mHumidity = humidity;
    }
}
