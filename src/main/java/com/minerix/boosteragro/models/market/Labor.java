/*
 * Holds one labor entry read from a JSON object and turns it back into JSON under the same ten
 * keys, so the output of getJson can be passed to the constructor again. All fields are final, so
 * an instance never changes after construction and the getters only expose what was parsed.
 */
package com.minerix.boosteragro.models.market;

import org.json.JSONException;
import org.json.JSONObject;

public class Labor {

    private final String mCode;
    private final String mName;
    private final String mDescription;
    private final String mChatMessage;
    private final String mRefColor;
    private final String mImageUrl;
    private final String mWebUrl;
    private final String mAgentPhone;
    private final String mLanguage;
    private final long mUpdatedAt;

    /**
     * Every key is required. A missing key, or an updated_at value that cannot be read as a long,
     * makes org.json throw JSONException, and no object is built.
     */
    public Labor(JSONObject object) throws JSONException {
        mCode = object.getString("labor_code");
        mName = object.getString("name");
        mDescription = object.getString("description");
        mChatMessage = object.getString("chat_message");
        mRefColor = object.getString("ref_color");
        mImageUrl = object.getString("image_url");
        mWebUrl = object.getString("web_url");
        mAgentPhone = object.getString("agent_phone");
        mLanguage = object.getString("language");
        mUpdatedAt = object.getLong("updated_at");
    }

    /**
     * The key names here must stay the same as in the constructor, or a saved entry will fail to
     * load again.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("labor_code", mCode);
        object.put("name", mName);
        object.put("description", mDescription);
        object.put("chat_message", mChatMessage);
        object.put("ref_color", mRefColor);
        object.put("image_url", mImageUrl);
        object.put("web_url", mWebUrl);
        object.put("agent_phone", mAgentPhone);
        object.put("language", mLanguage);
        object.put("updated_at", mUpdatedAt);
        return object;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getChatMessage() {
        return mChatMessage;
    }

    public String getRefColor() {
        return mRefColor;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public String getAgentPhone() {
        return mAgentPhone;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Two entries count as equal when their update timestamps match and their language strings are
     * equal. Code, name and the other texts are not compared, so two entries with updated_at 100
     * and language "en" are equal even if their names differ. A null argument throws
     * NullPointerException.
     */
    public boolean equals(Labor labor) {
        return mUpdatedAt == labor.getUpdatedAt()
                && mLanguage.equals(labor.getLanguage());
    }
}
