/*
 * Holds one field's id, name, city, state, area, coordinates, time offset, member count,
 * permission value and crop list, and converts it to and from a JSON object. The keys match in
 * both directions, so the output of getJson can be passed back to the JSON constructor. Crops are
 * read into FieldCrop objects by the JSON constructor and written back through
 * FieldCrop.getJsonObject.
 */
package com.minerix.boosteragro.models.field;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Field {

    public static final String FIELD = "field";

    /**
     * This is the only value with no setter. It is fixed at construction and is the first value
     * equalsField compares.
     */
    private final String mId;
    private String mName;
    private String mCity;
    private String mState;
    private double mArea;
    private double mLatitude;
    private double mLongitude;
    private int mGmtOffset;
    private int mMembers;
    private int mPermissions;

    private ArrayList<FieldCrop> mCrops = new ArrayList<>();

    /**
     * Members and permissions stay 0, and the crop list stays empty until setCropData is called.
     */
    public Field(String id, String name, String city, String state, double area, double latitude, double longitude, int gmtOffset) {
        mId = id;
        mName = name;
        mCity = city;
        mState = state;
        mArea = area;
        mLatitude = latitude;
        mLongitude = longitude;
        mGmtOffset = gmtOffset;
    }

    /**
     * Members stay 0 and the crop list stays empty until setCropData is called.
     */
    public Field(String id, String name, String city, String state, double area, double latitude, double longitude, int gmtOffset, int permissions) {
        mId = id;
        mName = name;
        mCity = city;
        mState = state;
        mArea = area;
        mLatitude = latitude;
        mLongitude = longitude;
        mGmtOffset = gmtOffset;
        mPermissions = permissions;
    }

    /**
     * Every key except permissions and crops is required. A missing or mistyped one throws
     * JSONException before the object exists.
     */
    public Field(JSONObject jsonObject) throws JSONException {

        mId = jsonObject.getString("field_id");
        mName = jsonObject.getString("name");
        mCity = jsonObject.getString("city");
        mState = jsonObject.getString("state");
        mArea = jsonObject.getDouble("area");
        mLatitude = jsonObject.getDouble("latitude");
        mLongitude = jsonObject.getDouble("longitude");
        mGmtOffset = jsonObject.getInt("gmt_offset");
        mMembers = jsonObject.getInt("members");

        // The permissions key is optional. When it is absent or unreadable, the value stays 0 and
        // construction goes on.
        try {
            if (jsonObject.has("permissions")) {
                mPermissions = jsonObject.getInt("permissions");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCrops = new ArrayList<>();
        // Crop parsing stops at the first failure but keeps the crops read before it. With three
        // entries where the second lacks area, the list holds only the first. With no crops key at
        // all, the list stays empty.
        try {
            JSONArray crops = jsonObject.getJSONArray("crops");
            for (int i = 0; i < crops.length(); i++) {
                FieldCrop crop = new FieldCrop(crops.getJSONObject(i));
                mCrops.add(crop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always writes permissions and a crops array, even when the value is 0 or the list is empty,
     * so every key the JSON constructor reads is present.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("field_id", mId);
        jsonObject.put("name", mName);
        jsonObject.put("city", mCity);
        jsonObject.put("state", mState);
        jsonObject.put("area", mArea);
        jsonObject.put("latitude", mLatitude);
        jsonObject.put("longitude", mLongitude);
        jsonObject.put("gmt_offset", mGmtOffset);
        jsonObject.put("members", mMembers);
        jsonObject.put("permissions", mPermissions);

        JSONArray crops = new JSONArray();
        for (FieldCrop crop : mCrops) {
            crops.put(crop.getJsonObject());
        }
        jsonObject.put("crops", crops);

        return jsonObject;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public double getArea() {
        return mArea;
    }

    public void setArea(double area) {
        mArea = area;
    }

    public double getLatitude() {
        return mLatitude;
    }

    /**
     * The boxed parameter is unboxed on assignment, so passing null throws NullPointerException.
     * The same holds for setLongitude.
     */
    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public int getGmtOffset() {
        return mGmtOffset;
    }

    public void setGmtOffset(int gmtOffset) {
        mGmtOffset = gmtOffset;
    }

    public int getMembers() {
        return mMembers;
    }

    public void setMembers(int members) {
        mMembers = members;
    }

    public int getPermissions() {
        return mPermissions;
    }

    public void setPermissions(int permissions) {
        mPermissions = permissions;
    }

    /**
     * Returns the stored list, not a copy. Adding or removing crops through it changes this field
     * and what getJson writes.
     */
    public ArrayList<FieldCrop> getCrops() {
        return mCrops;
    }

    /**
     * Keeps the given list by reference. Passing null makes getJson throw NullPointerException
     * when it iterates the crops.
     */
    public void setCropData(ArrayList<FieldCrop> cropData) {
        mCrops = cropData;
    }

    /**
     * Compares only id, name, area and coordinates, so city, state, offset, members, permissions
     * and crops may differ. The doubles are compared with ==, so areas 10.0 and 10.0000001 count
     * as different. The argument and this object's id and name must be non-null.
     */
    public boolean equalsField(Field field) {
        return mId.equals(field.getId())
                && mName.equals(field.getName())
                && mArea == field.getArea()
                && mLatitude == field.getLatitude()
                && mLongitude == field.getLongitude();
    }
}
