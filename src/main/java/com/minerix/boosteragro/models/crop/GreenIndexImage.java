/*
 * Describes one green index image by its date, pixel width and height, format and URL. It is
 * parsed from JSON and written back under the same keys, with the URL stored under image_url. Only
 * the URL and the date are exposed through getters.
 */
package com.minerix.boosteragro.models.crop;

import org.json.JSONException;
import org.json.JSONObject;

public class GreenIndexImage {
    private final Long mDate;
    private final int mWidth;
    private final int mHeight;
    private final String mFormat;
    private final String mUrl;

    public GreenIndexImage(JSONObject json) throws JSONException {
        mDate = json.getLong("date");
        mWidth = json.getInt("width");
        mHeight = json.getInt("height");
        mFormat = json.getString("format");
        mUrl = json.getString("image_url");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("date", mDate);
        json.put("width", mWidth);
        json.put("height", mHeight);
        json.put("format", mFormat);
        json.put("image_url", mUrl);
        return json;
    }

    public String getUrl() {
        return mUrl;
    }

    public Long getDate() {
        return mDate;
    }
}
