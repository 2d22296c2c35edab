/*
 * Carries one snapshot of current weather readings, which can travel two ways. As JSON it goes
 * through the JSONObject constructor and getJson, and as an Android Parcel it goes through the
 * Parcel constructor, CREATOR, writeToParcel and readFromParcel. Both paths cover the same twelve
 * fields. Every field has a setter, so an instance can be changed after it is built.
 */
package com.minerix.boosteragro.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeather implements Parcelable {

    private long mUpdatedAt;
    private int mTemperature;
    private String mWorkability;
    private int mHumidity;
    private double mRainfall;
    private int mPressure;
    private int mWindSpeed;
    private int mWindDirectionDegree;
    private String mWindDirectionPoint;
    private int mDewPoint;
    private int mWindGust;
    private int mIconCode;

    /**
     * All twelve keys are required. A missing key, or a value that cannot be converted (for
     * example a non-numeric temperature), makes org.json throw JSONException. The read order here
     * does not need to match the field order, because JSON values are looked up by key.
     */
    public CurrentWeather(JSONObject object) throws JSONException {
        mUpdatedAt = object.getLong("updated_at");
        mTemperature = object.getInt("temperature");
        mWorkability = object.getString("workability");
        mRainfall = object.getDouble("rainfall");
        mWindSpeed = object.getInt("wind_speed");
        mWindDirectionDegree = object.getInt("wind_direction_degree");
        mWindDirectionPoint = object.getString("wind_direction_point");
        mWindGust = object.getInt("wind_gust");
        mHumidity = object.getInt("humidity");
        mPressure = object.getInt("pressure");
        mDewPoint = object.getInt("dew_point");
        mIconCode = object.getInt("icon_code");
    }

    /**
     * Writes exactly the keys the constructor reads, so the result can be parsed back into the
     * same values.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("updated_at", mUpdatedAt);
        object.put("temperature", mTemperature);
        object.put("workability", mWorkability);
        object.put("rainfall", mRainfall);
        object.put("wind_speed", mWindSpeed);
        object.put("wind_direction_degree", mWindDirectionDegree);
        object.put("wind_direction_point", mWindDirectionPoint);
        object.put("wind_gust", mWindGust);
        object.put("humidity", mHumidity);
        object.put("pressure", mPressure);
        object.put("dew_point", mDewPoint);
        object.put("icon_code", mIconCode);
        return object;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public void setTemperature(int temperature) {
        this.mTemperature = temperature;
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

    public int getPressure() {
        return mPressure;
    }

    public void setPressure(int pressure) {
        this.mPressure = pressure;
    }

    public int getDewPoint() {
        return mDewPoint;
    }

    public void setDewPoint(int dewPoint) {
        this.mDewPoint = dewPoint;
    }

    public int getWindGust() {
        return mWindGust;
    }

    public void setWindGust(int windGust) {
        this.mWindGust = windGust;
    }

    public int getIconCode() {
        return mIconCode;
    }

    public void setIconCode(int iconCode) {
        this.mIconCode = iconCode;
    }

    /* Parcelable part */
    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    /**
     * Rebuilds the object by reading the fields back in the order writeToParcel wrote them.
     */
    public CurrentWeather(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Lets the Android framework recreate single instances, and arrays of them, when this type is
     * read from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CurrentWeather createFromParcel(Parcel in) {
            return new CurrentWeather(in);
        }

        @Override
        public CurrentWeather[] newArray(int size) {
            return new CurrentWeather[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A Parcel has no keys, so each value is identified only by its position. This write
        // sequence (long, int, string, double, then ints with one string among them) must match
        // readFromParcel exactly. A new field must be added at the same position in both methods;
        // otherwise every later value is read from the wrong bytes.
        parcel.writeLong(mUpdatedAt);
        parcel.writeInt(mTemperature);
        parcel.writeString(mWorkability);
        parcel.writeDouble(mRainfall);
        parcel.writeInt(mWindSpeed);
        parcel.writeInt(mWindDirectionDegree);
        parcel.writeString(mWindDirectionPoint);
        parcel.writeInt(mWindGust);
        parcel.writeInt(mHumidity);
        parcel.writeInt(mPressure);
        parcel.writeInt(mDewPoint);
        parcel.writeInt(mIconCode);
    }

    public void readFromParcel(Parcel parcel) {
        // Mirrors writeToParcel step by step. Each read takes the next value in the stream, so
        // moving any line shifts all the fields after it.
        mUpdatedAt = parcel.readLong();
        mTemperature = parcel.readInt();
        mWorkability = parcel.readString();
        mRainfall = parcel.readDouble();
        mWindSpeed = parcel.readInt();
        mWindDirectionDegree = parcel.readInt();
        mWindDirectionPoint = parcel.readString();
        mWindGust = parcel.readInt();
        mHumidity = parcel.readInt();
        mPressure = parcel.readInt();
        mDewPoint = parcel.readInt();
        mIconCode = parcel.readInt();
    }
}
