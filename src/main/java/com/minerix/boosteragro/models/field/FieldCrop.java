/*
 * Holds one crop entry of a field: a numeric name id, a name and an area. It reads and writes JSON
 * with the same three keys, so the two directions round-trip.
 */
package com.minerix.boosteragro.models.field;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldCrop {

    private int mNameId;
    private String mName;
    private Double mArea;

    /**
     * All three keys are required. A missing one throws JSONException, which Field's JSON
     * constructor catches to stop crop parsing.
     */
    public FieldCrop(JSONObject jsonObject) throws JSONException {

        mNameId = jsonObject.getInt("name_id");
        mName = jsonObject.getString("name");
        mArea = jsonObject.getDouble("area");
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name_id", mNameId);
        jsonObject.put("name", mName);
        jsonObject.put("area", mArea);
        return jsonObject;
    }

    public int getNameId() {
        return mNameId;
    }

    public void setNameId(int nameId) {
        mNameId = nameId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Double getArea() {
        return mArea;
    }

    public void setArea(Double area) {
        mArea = area;
    }
}
