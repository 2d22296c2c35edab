/*
 * Pairs a numeric crop name id with its display name, read from and written to JSON under name_id
 * and name; both fields are fixed once parsed.
 */
package com.minerix.boosteragro.models.crop;

import org.json.JSONException;
import org.json.JSONObject;

public class CropName {
    private final int mId;
    private final String mName;

    public CropName(JSONObject json) throws JSONException {
        mId = json.getInt("name_id");
        mName = json.getString("name");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name_id", mId);
        json.put("name", mName);
        return json;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
