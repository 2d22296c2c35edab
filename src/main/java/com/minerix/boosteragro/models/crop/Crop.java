/*
 * Models one crop: its id, campaign, name and name id, variety, planting and harvest dates, yields
 * and the Lot it grows on. The JSON constructor reads every field, including the nested lot, and
 * throws JSONException if any key is missing or of the wrong type. getJson writes the same keys
 * back with put and hands the lot to Lot.getJson. Setters let callers change every field after
 * parsing.
 */
package com.minerix.boosteragro.models.crop;

import org.json.JSONException;
import org.json.JSONObject;

public class Crop {
    public static final String OPERATION = "OPERATION";
    public static final String ADD = "ADD";
    public static final String EDIT = "EDIT";
    public static final String REUSE = "REUSE";
    public static final String CROP = "crop";
    private String mId;
    private String mCampaign;
    private int mNameId;
    private String mName;
    private String mVariety;
    private Long mPlantingDate;
    private Long mHarvestDate;
    private Double mYields;
    private Lot mLot;

    /**
     * The lot is parsed by Lot's package-private JSON constructor, which this class can reach
     * because both classes share a package.
     */
    public Crop(JSONObject json) throws JSONException {
        mId = json.getString("crop_id");
        mCampaign = json.getString("campaign");
        mNameId = json.getInt("name_id");
        mName = json.getString("name");
        mVariety = json.getString("variety");
        mPlantingDate = json.getLong("planting_date");
        mHarvestDate = json.getLong("harvest_date");
        mYields = json.getDouble("yields");
        mLot = new Lot(json.getJSONObject("lot"));
    }

    /**
     * A null id, name, variety, date or yields set through a setter leaves that key out, since put
     * with a null value removes the key. mLot must not be null here, because its getJson is called
     * directly.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("crop_id", mId);
        json.put("campaign", mCampaign);
        json.put("name_id", mNameId);
        json.put("name", mName);
        json.put("variety", mVariety);
        json.put("planting_date", mPlantingDate);
        json.put("harvest_date", mHarvestDate);
        json.put("yields", mYields);
        json.put("lot", mLot.getJson());

        return json;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getCampaign() {
        return mCampaign;
    }

    public void setCampaign(String campaign) {
        this.mCampaign = campaign;
    }

    public int getNameId() {
        return mNameId;
    }

    public void setNameId(int nameId) {
        this.mNameId = nameId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getVariety() {
        return mVariety;
    }

    public void setVariety(String variety) {
        this.mVariety = variety;
    }

    public Long getPlantingDate() {
        return mPlantingDate;
    }

    public void setPlantingDate(Long plantingDate) {
        this.mPlantingDate = plantingDate;
    }

    public Long getHarvestDate() {
        return mHarvestDate;
    }

    public void setHarvestDate(Long harvestDate) {
        this.mHarvestDate = harvestDate;
    }

    public Double getYields() {
        return mYields;
    }

    public void setYields(Double yields) {
        this.mYields = yields;
    }

    public Lot getLot() {
        return mLot;
    }

    public void setLot(Lot lot) {
        this.mLot = lot;
    }

    /**
     * Two crops are equal when their ids match, whatever their other fields hold; mId must be
     * non-null on the object this is called on.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (!(o instanceof Crop)) return false;
        Crop crop = (Crop) o;

        return mId.equals(crop.getId());
    }
}
