/*
 * Bundles a list of crop adversities with the time the list was last updated. It is read from JSON
 * by handing each element of crops_adversities to the CropAdversity constructor, and written back
 * by calling each one's getJson in list order.
 */
package com.minerix.boosteragro.models.crop.adversity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CropsAdversitiesMapData {
    private final ArrayList<CropAdversity> mCropsAdversities;
    private final long mUpdatedAt;

    public CropsAdversitiesMapData(ArrayList<CropAdversity> cropsAdversities, long updatedAt) {
        mCropsAdversities = cropsAdversities;
        mUpdatedAt = updatedAt;
    }

    /**
     * If any element fails to parse, the JSONException ends the whole constructor, so no partial
     * list is kept; an empty array gives an empty list.
     */
    public CropsAdversitiesMapData(JSONObject json) throws JSONException {
        mCropsAdversities = new ArrayList<>();
        JSONArray jsonCropsAdversities = json.getJSONArray("crops_adversities");
        for (int i = 0; i < jsonCropsAdversities.length(); i++)
            mCropsAdversities.add(new CropAdversity(jsonCropsAdversities.getJSONObject(i)));
        mUpdatedAt = json.getLong("updated_at");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray jsonCropsAdversities = new JSONArray();
        for (int i = 0; i < mCropsAdversities.size(); i++)
            jsonCropsAdversities.put(mCropsAdversities.get(i).getJson());
        json.accumulate("crops_adversities", jsonCropsAdversities);
        json.accumulate("updated_at", mUpdatedAt);

        return json;
    }

    public ArrayList<CropAdversity> getCropsAdversities() {
        return mCropsAdversities;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }
}
