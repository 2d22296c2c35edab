package com.minerix.boosteragro.models.field.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail invitation to join the app, sent in the name of the current user.
 */
public class SendInvitationRequest {

    private final String mSenderFirstName;
    private final String mSenderLastName;
    private final String mEmail;

    public SendInvitationRequest(String senderFirstName, String senderLastName, String email) {
        mSenderFirstName = senderFirstName;
        mSenderLastName = senderLastName;
        mEmail = email;
    }

    /**
     * A fresh object on each call, so the caller may add keys to it.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sender_first_name", mSenderFirstName);
        jsonObject.put("sender_last_name", mSenderLastName);
        jsonObject.put("email", mEmail);
        return jsonObject;
    }
}
