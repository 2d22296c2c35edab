/*
 * Describes the field a crop is planted on: a name, an area, a polygon of map coordinates and a
 * preview image URL. A lot comes either from the public constructor or, within this package, from
 * JSON, where the polygon is an array of objects with latitude and longitude. getJson rebuilds
 * that same shape, calling getCoordinateJson for each point in list order. Name, area and polygon
 * can be replaced, while the preview URL is fixed.
 */
package com.minerix.boosteragro.models.crop;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lot {
    private String mName;
    private Double mArea;
    private ArrayList<LatLng> mPolygon;
    private final String mPreviewUrl;

    public Lot(String name, Double area, ArrayList<LatLng> polygon, String previewUrl) {
        mName = name;
        mArea = area;
        mPolygon = polygon;
        mPreviewUrl = previewUrl;
    }

    /**
     * Package-private, so only code in the crop package, such as Crop, can build a lot from JSON;
     * an empty polygon array yields an empty list.
     */
    Lot(JSONObject json) throws JSONException {
        mName = json.getString("name");
        mArea = json.getDouble("area");
        mPolygon = new ArrayList<>();

        JSONArray jsonPolygon = json.getJSONArray("polygon");
        for (int i = 0; i < jsonPolygon.length(); i++) {
            JSONObject jsonLatLng = jsonPolygon.getJSONObject(i);
            mPolygon.add(new LatLng(jsonLatLng.getDouble("latitude"), jsonLatLng.getDouble("longitude")));
        }
        mPreviewUrl = json.getString("preview_url");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", mName);
        json.put("area", mArea);
        JSONArray jsonPolygon = new JSONArray();
        for (LatLng coordinate : mPolygon) {
            jsonPolygon.put(getCoordinateJson(coordinate));
        }
        json.put("polygon", jsonPolygon);
        json.put("preview_url", mPreviewUrl);

        return json;
    }

    /**
     * Example: a point at latitude -34.6 and longitude -58.4 becomes
     * {"latitude":-34.6,"longitude":-58.4}.
     */
    private JSONObject getCoordinateJson(LatLng latLng) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("latitude", latLng.latitude);
        json.put("longitude", latLng.longitude);
        return json;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Double getArea() {
        return mArea;
    }

    public void setArea(Double area) {
        this.mArea = area;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public ArrayList<LatLng> getPolygon() {
        return mPolygon;
    }

    public void setPolygon(ArrayList<LatLng> polygon) {
        this.mPolygon = polygon;
    }
}
