/*
 * Holds the texts and icon link for one screen. They are read from a JSON object and written back
 * by getJson under the same ten keys, so the output round-trips through the constructor. The
 * fields are final and set once, in the constructor.
 */
package com.minerix.boosteragro.models.screen;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSetup {

    private final String mScreen;
    private final String mName;
    private final String mTitle;
    private final String mSubtitle;
    private final String mInfoPopupTitle;
    private final String mInfoPopupBody;
    private final String mActionPopupBody;
    private final String mIconUrl;
    private final String mLanguage;
    private final long mUpdatedAt;

    /**
     * All ten keys must be present, and updated_at must be readable as a long. Otherwise org.json
     * throws JSONException and construction fails.
     */
    public ScreenSetup(JSONObject object) throws JSONException {
        mScreen = object.getString("screen");
        mName = object.getString("name");
        mTitle = object.getString("title");
        mSubtitle = object.getString("subtitle");
        mInfoPopupTitle = object.getString("info_popup_title");
        mInfoPopupBody = object.getString("info_popup_body");
        mActionPopupBody = object.getString("action_popup_body");
        mIconUrl = object.getString("icon_url");
        mLanguage = object.getString("language");
        mUpdatedAt = object.getLong("updated_at");
    }

    /**
     * The key names must match the ones the constructor reads, or a stored setup cannot be parsed
     * back.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("screen", mScreen);
        object.put("name", mName);
        object.put("title", mTitle);
        object.put("subtitle", mSubtitle);
        object.put("info_popup_title", mInfoPopupTitle);
        object.put("info_popup_body", mInfoPopupBody);
        object.put("action_popup_body", mActionPopupBody);
        object.put("icon_url", mIconUrl);
        object.put("language", mLanguage);
        object.put("updated_at", mUpdatedAt);
        return object;
    }

    public String getScreen() {
        return mScreen;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getInfoPopupTitle() {
        return mInfoPopupTitle;
    }

    public String getInfoPopupBody() {
        return mInfoPopupBody;
    }

    public String getActionPopupBody() {
        return mActionPopupBody;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Equality here means only a matching updated_at plus an equal language. Screen, title and
     * popup texts are ignored, so two setups with updated_at 5 and language "de" count as equal
     * whatever their titles. Passing null throws NullPointerException.
     */
    public boolean equals(ScreenSetup screenSetup) {
        return mUpdatedAt == screenSetup.getUpdatedAt()
                && mLanguage.equals(screenSetup.getLanguage());
    }

}
