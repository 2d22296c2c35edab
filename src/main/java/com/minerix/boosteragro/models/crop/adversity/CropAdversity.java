/*
 * Holds one reported adversity on a crop: its id, name, the crop it affects, a map position, a
 * category and sub category, a cycle, a description, image URLs, the reporting collaborator with a
 * phone number, and a date. The JSON constructor reads every field and throws JSONException on the
 * first missing or mistyped key, so no partial object is created. getJson writes the same keys
 * back in the same order. All fields are final, though the image URL list itself stays mutable
 * through its getter.
 */
package com.minerix.boosteragro.models.crop.adversity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CropAdversity {
    private final String mId;
    private final String mName;
    private final String mCrop;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCategory;
    private final String mSubCategory;
    private final String mCycle;
    private final String mDescription;
    private final ArrayList<String> mImageUrls;
    private final String mCollaborator;
    private final String mCollaboratorPhone;
    private final long mDate;

    public CropAdversity(JSONObject json) throws JSONException {
        mId = json.getString("crop_adversity_id");
        mName = json.getString("name");
        mCrop = json.getString("crop");
        // Latitude and longitude are kept as plain doubles, not a LatLng, so no range check or
        // wrapping happens here.
        mLatitude = json.getDouble("latitude");
        mLongitude = json.getDouble("longitude");
        mCategory = json.getString("category");
        mSubCategory = json.getString("sub_category");
        mCycle = json.getString("cycle");
        mDescription = json.getString("description");
        // An empty image_urls array gives an empty list, but the key itself must be present.
        mImageUrls = new ArrayList<>();
        JSONArray jsonImageUrls = json.getJSONArray("image_urls");
        for (int i = 0; i < jsonImageUrls.length(); i++)
            mImageUrls.add(jsonImageUrls.getString(i));
        mCollaborator = json.getString("collaborator");
        // The phone number is stored under the JSON key reporter_phone, not a collaborator-based
        // key, and getJson writes it back under that same name.
        mCollaboratorPhone = json.getString("reporter_phone");
        mDate = json.getLong("date");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.accumulate("crop_adversity_id", mId);
        json.accumulate("name", mName);
        json.accumulate("crop", mCrop);
        json.accumulate("latitude", mLatitude);
        json.accumulate("longitude", mLongitude);
        json.accumulate("category", mCategory);
        json.accumulate("sub_category", mSubCategory);
        json.accumulate("cycle", mCycle);
        json.accumulate("description", mDescription);
        JSONArray jsonImageUrls = new JSONArray();
        for (int i = 0; i < mImageUrls.size(); i++)
            jsonImageUrls.put(mImageUrls.get(i));
        json.accumulate("image_urls", jsonImageUrls);
        json.accumulate("collaborator", mCollaborator);
        json.accumulate("reporter_phone", mCollaboratorPhone);
        json.accumulate("date", mDate);
        return json;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getCrop() {
        return mCrop;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getSubCategory() {
        return mSubCategory;
    }

    public String getCycle() {
        return mCycle;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the list held by this object, so changes made through it appear in later getJson
     * output.
     */
    public ArrayList<String> getImageUrls() {
        return mImageUrls;
    }

    public String getCollaborator() {
        return mCollaborator;
    }

    public String getCollaboratorPhone() {
        return mCollaboratorPhone;
    }

    public long getDate() {
        return mDate;
    }
}
