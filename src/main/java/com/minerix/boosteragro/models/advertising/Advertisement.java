/*
 * Holds one advertisement tied to a screen name: a list of image URLs, a redirect URL and an
 * update timestamp. It is built either directly or from a JSON object, and getJson turns it back
 * into JSON under the same keys the JSON constructor reads.
 */
package com.minerix.boosteragro.models.advertising;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement {

    private final String mScreen;
    private final ArrayList<String> mImageUrls;
    private final String mRedirectUrl;
    private final long mUpdatedAt;

    /**
     * Starts an advertisement with no images and an empty redirect URL, stamped with the current
     * time in milliseconds; images can then be added through addImageUrl.
     */
    public Advertisement(String screen) {
        mScreen = screen;
        mImageUrls = new ArrayList<>();
        mRedirectUrl = "";
        mUpdatedAt = System.currentTimeMillis();
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
     * in this object.
     */
    public Advertisement(String screen, ArrayList<String> imageUrls, String redirectUrl, long updateAt) {
        mScreen = screen;
        mImageUrls = imageUrls;
        mRedirectUrl = redirectUrl;
        mUpdatedAt = updateAt;
    }

    public Advertisement(JSONObject json) throws JSONException {
        mScreen = json.getString("screen");
        mImageUrls = new ArrayList<>();
        JSONArray jsonImageUrls = json.getJSONArray("image_urls");
        for (int i = 0; i < jsonImageUrls.length(); i++)
            mImageUrls.add(jsonImageUrls.getString(i));
        mRedirectUrl = json.getString("redirect_url");
        mUpdatedAt = json.getLong("updated_at");
    }

    public JSONObject getJson() throws JSONException {
        JSONArray jsonImageUrls = new JSONArray();
        for (int i = 0; i < mImageUrls.size(); i++)
            jsonImageUrls.put(mImageUrls.get(i));


        JSONObject json = new JSONObject();
        json.accumulate("screen", mScreen);
        json.accumulate("image_urls", jsonImageUrls);
        json.accumulate("redirect_url", mRedirectUrl);
        json.accumulate("updated_at", mUpdatedAt);

        return json;
    }


    public String getScreen() {
        return mScreen;
    }

    /**
     * Returns the live list, so edits made through it are included in the next getJson call.
     */
    public ArrayList<String> getImageUrls() {
        return mImageUrls;
    }

    public void addImageUrl(String imageUrl) {
        mImageUrls.add(imageUrl);
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }
}
