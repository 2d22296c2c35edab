/*
 * Holds the outcome reported for one email address as a result code and a message, carried as JSON
 * or through an Android Parcel. The JSON keys written by getJsonObject match those the JSON
 * constructor reads. The Parcel holds a string, an int and a string, in the same order on both
 * sides.
 */
package com.minerix.boosteragro.models.field.share;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFieldReceiverResult implements Parcelable {

    /**
     * Lets the Android framework rebuild results, or arrays of them, from a Parcel.
     */
    public static final Creator<ShareFieldReceiverResult> CREATOR = new Creator<ShareFieldReceiverResult>() {
        @Override
        public ShareFieldReceiverResult createFromParcel(Parcel in) {
            return new ShareFieldReceiverResult(in);
        }

        @Override
        public ShareFieldReceiverResult[] newArray(int size) {
            return new ShareFieldReceiverResult[size];
        }
    };
    private String mEmail;
    private int mResultCode;
    private String mMessage;

    public ShareFieldReceiverResult(String email, int resultCode, String message) {
        mEmail = email;
        mResultCode = resultCode;
        mMessage = message;
    }

    /**
     * All three keys are required. A missing message, or a result_code that cannot be read as a
     * number, throws JSONException.
     */
    public ShareFieldReceiverResult(JSONObject jsonObject) throws JSONException {
        mEmail = jsonObject.getString("email");
        mResultCode = jsonObject.getInt("result_code");
        mMessage = jsonObject.getString("message");
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", mEmail);
        jsonObject.put("result_code", mResultCode);
        jsonObject.put("message", mMessage);
        return jsonObject;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The int sits between the two strings. Reading in a different order would mix up the email
     * and the message.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mEmail);
        parcel.writeInt(mResultCode);
        parcel.writeString(mMessage);
    }

    protected ShareFieldReceiverResult(Parcel in) {
        mEmail = in.readString();
        mResultCode = in.readInt();
        mMessage = in.readString();
    }
}
