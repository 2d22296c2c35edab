/*
 * Builds the rainfall map model from JSON: a colour scale of RefColor entries taken from
 * ref_colors.last_7_days, plus one FieldLastRainfall per field, kept sorted by ascending
 * accumulated rainfall as each is parsed. The update time comes in as a separate argument, but
 * getJson writes it under "updated_at". Rebuilding from getJson output therefore means reading
 * that value out and passing it in.
 */
package com.minerix.boosteragro.models.weather.rainfall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RainfallMapData {

    private final ArrayList<RefColor> mRefColors;
    private final ArrayList<FieldLastRainfall> mFieldsLastRainfall;
    private final long mUpdatedAt;

    public RainfallMapData(JSONObject json, long updatedAt) throws JSONException {

        JSONArray refColorsJson = json.getJSONObject("ref_colors").getJSONArray("last_7_days");
        this.mRefColors = new ArrayList<>();
        for (int i = 0; i < refColorsJson.length(); i++) {
            mRefColors.add(new RefColor(refColorsJson.getJSONObject(i)));
        }

        JSONArray rainfallJson = json.getJSONArray("rainfall");
        this.mFieldsLastRainfall = new ArrayList<>();
        for (int i = 0; i < rainfallJson.length(); i++) {
            // Inserting fields one at a time keeps the list sorted without a separate sort step; n
            // fields take up to n(n-1)/2 comparisons.
            addInAccumRainfallOrder(new FieldLastRainfall(rainfallJson.getJSONObject(i)), mFieldsLastRainfall);
        }

        this.mUpdatedAt = updatedAt;
    }

    // Inserts the field so the list stays sorted by ascending accumulated rainfall
    private void addInAccumRainfallOrder(FieldLastRainfall field, ArrayList<FieldLastRainfall> fields) {
        // Finds the first entry whose total is equal or larger and inserts before it. For example,
        // totals [2.0, 5.0] plus a new 5.0 give [2.0, 5.0(new), 5.0], while a new 7.0 falls
        // through to the append. Because a tie goes before the earlier equal entry, parsing
        // getJson output reverses the order of fields with equal totals.
        for (int i = 0; i < fields.size(); i++) {
            if (field.getAccumRainfall() <= fields.get(i).getAccumRainfall()) {
                fields.add(i, field);
                return;
            }
        }
        fields.add(field);
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray refColorsJson = new JSONArray();
        for (RefColor refColor : mRefColors) {
            if (refColor != null) {
                refColorsJson.put(refColor.getJson());
            }
        }
        JSONArray rainfallJson = new JSONArray();
        for (FieldLastRainfall fieldLastRainfall : mFieldsLastRainfall) {
            if (fieldLastRainfall != null) {
                rainfallJson.put(fieldLastRainfall.getJson());
            }
        }
        json.put("updated_at", mUpdatedAt);
        json.put("ref_colors", new JSONObject().put("last_7_days", refColorsJson));
        json.put("rainfall", rainfallJson);
        return json;
    }

    public ArrayList<RefColor> getRefColors() {
        return mRefColors;
    }

    public ArrayList<FieldLastRainfall> getFieldsLastRainfall() {
        return mFieldsLastRainfall;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }
}
