/*
 * Records the weather events noted for one date: a rainfall amount, four event flags and free
 * text. A record can be built from plain values, from JSON or from a Parcel, and written back to
 * JSON or to a Parcel. All three forms carry the same seven fields.
 */
package com.minerix.boosteragro.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsRecord implements Parcelable {

    private long mDate;
    private double mRainfall;
    private boolean mFrost;
    private boolean mHail;
    private boolean mHeatStroke;
    private boolean mWindDamage;
    private String mOther;

    /**
     * This constructor has no heat-stroke parameter, so records made here always start with
     * mHeatStroke false. setHeatStroke can change it later.
     */
    public EventsRecord(long date, double rainfall, boolean frost, boolean hail, boolean windDamage, String other) {
        mDate = date;
        mRainfall = rainfall;
        mFrost = frost;
        mHail = hail;
        mHeatStroke = false;
        mWindDamage = windDamage;
        mOther = other;
    }

    /**
     * Every key is required, including "heatstroke", which is spelled as one word, unlike the
     * field name. A missing or wrongly typed value throws JSONException.
     */
    public EventsRecord(JSONObject object) throws JSONException {
        mDate = object.getLong("date");
        mRainfall = object.getDouble("rainfall");
        mFrost = object.getBoolean("frost");
        mHail = object.getBoolean("hail");
        mHeatStroke = object.getBoolean("heatstroke");
        mWindDamage = object.getBoolean("wind_damage");
        mOther = object.getString("other");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("date", mDate);
        object.put("rainfall", mRainfall);
        object.put("frost", mFrost);
        object.put("hail", mHail);
        object.put("heatstroke", mHeatStroke);
        object.put("wind_damage", mWindDamage);
        object.put("other", mOther);
        return object;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public double getRainfall() {
        return mRainfall;
    }

    public void setRainfall(double rainfall) {
        mRainfall = rainfall;
    }

    public boolean isFrost() {
        return mFrost;
    }

    public void setFrost(boolean frost) {
        mFrost = frost;
    }

    public boolean isHail() {
        return mHail;
    }

    public void setHail(boolean hail) {
        mHail = hail;
    }

    public boolean isHeatStroke() {
        return mHeatStroke;
    }

    public void setHeatStroke(boolean heatStroke) {
        mHeatStroke = heatStroke;
    }

    public boolean isWindDamage() {
        return mWindDamage;
    }

    public void setWindDamage(boolean windDamage) {
        mWindDamage = windDamage;
    }

    public String getOther() {
        return mOther;
    }

    public void setOther(String other) {
        mOther = other;
    }

    /* Parcelable part */
    @Override
    public int describeContents() {
        return 0;
    }

    public EventsRecord(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public EventsRecord createFromParcel(Parcel in) {
            return new EventsRecord(in);
        }

        @Override
        public EventsRecord[] newArray(int size) {
            return new EventsRecord[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(mDate);
        parcel.writeDouble(mRainfall);
        // The four flags go out as one boolean array in the order frost, hail, heat stroke, wind
        // damage. readFromParcel unpacks them by index in the same order, so the array layout and
        // those indexes must change together.
        parcel.writeBooleanArray(new boolean[]{mFrost, mHail, mHeatStroke, mWindDamage});
        parcel.writeString(mOther);
    }

    /**
     * Reads in the write order: date, then rainfall, then the flag array, then the other text.
     */
    private void readFromParcel(Parcel parcel) {
        mDate = parcel.readLong();
        mRainfall = parcel.readDouble();
        // Sized to match the four flags written in writeToParcel
        boolean[] eventBooleans = new boolean[4];
        // readBooleanArray needs the target array to have exactly the written length and throws
        // otherwise. A record parcelled with four flags can therefore only be read into a
        // four-element array.
        parcel.readBooleanArray(eventBooleans);
        mFrost = eventBooleans[0];
        mHail = eventBooleans[1];
        mHeatStroke = eventBooleans[2];
        mWindDamage = eventBooleans[3];
        mOther = parcel.readString();
    }
}
