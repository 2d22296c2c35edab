/*
 * Pairs an email with a permission value for sharing a field with that address. The pair is
 * carried as JSON, under the email and permissions keys, or through an Android Parcel.
 */
package com.minerix.boosteragro.models.field.share;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFieldReceiver implements Parcelable {

    public static final Creator<ShareFieldReceiver> CREATOR = new Creator<ShareFieldReceiver>() {
        @Override
        public ShareFieldReceiver createFromParcel(Parcel in) {
            return new ShareFieldReceiver(in);
        }

        @Override
        public ShareFieldReceiver[] newArray(int size) {
            return new ShareFieldReceiver[size];
        }
    };
    private String mEmail;
    private int mPermissions;

    public ShareFieldReceiver(String email, int permissions) {
        mEmail = email;
        mPermissions = permissions;
    }

    /**
     * Both keys are required. A missing one throws JSONException.
     */
    public ShareFieldReceiver(JSONObject jsonObject) throws JSONException {
        mEmail = jsonObject.getString("email");
        mPermissions = jsonObject.getInt("permissions");
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", mEmail);
        jsonObject.put("permissions", mPermissions);
        return jsonObject;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public int getPermissions() {
        return mPermissions;
    }

    public void setPermissions(int permissions) {
        mPermissions = permissions;
    }

    /**
     * Returns 0 because no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the string and then the int, the order in which the Parcel constructor reads them.
     * Adding a value means changing both methods in step.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mEmail);
        parcel.writeInt(mPermissions);
    }

    protected ShareFieldReceiver(Parcel in) {
        mEmail = in.readString();
        mPermissions = in.readInt();
    }
}
