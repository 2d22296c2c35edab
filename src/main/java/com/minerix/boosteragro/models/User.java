package com.minerix.boosteragro.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App user, read from the server's "user" object and stored locally. getJson writes the same keys
 * the JSON constructor reads, so a stored user can be parsed back.
 */
public class User {

    private final String mId;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhoneNumber;

    public User(String id, String firstName, String lastName, String email, String phoneNumber) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mPhoneNumber = phoneNumber;
    }

    /**
     * Every key is required. A missing one throws JSONException and no user is made.
     */
    public User(JSONObject jsonObject) throws JSONException {
        mId = jsonObject.getString("user_id");
        mFirstName = jsonObject.getString("first_name");
        mLastName = jsonObject.getString("last_name");
        mEmail = jsonObject.getString("email");
        mPhoneNumber = jsonObject.getString("phone_number");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", mId);
        jsonObject.put("first_name", mFirstName);
        jsonObject.put("last_name", mLastName);
        jsonObject.put("email", mEmail);
        jsonObject.put("phone_number", mPhoneNumber);
        return jsonObject;
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }
}
