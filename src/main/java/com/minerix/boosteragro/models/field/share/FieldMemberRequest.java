/*
 * Describes a request, made for a user id, to give the person with a given email access to a field
 * with a permission value. It is carried as JSON or through an Android Parcel. Both forms hold the
 * same four values, and the JSON keys match between getJsonObject and the JSON constructor.
 */
package com.minerix.boosteragro.models.field.share;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldMemberRequest implements Parcelable {

    /**
     * Lets the Android framework rebuild requests, or arrays of them, from a Parcel.
     */
    public static final Creator<FieldMemberRequest> CREATOR = new Creator<FieldMemberRequest>() {
        @Override
        public FieldMemberRequest createFromParcel(Parcel in) {
            return new FieldMemberRequest(in);
        }

        @Override
        public FieldMemberRequest[] newArray(int size) {
            return new FieldMemberRequest[size];
        }
    };
    private String mUserId;
    private String mFieldId;
    private String mEmail;
    private int mPermissions;

    public FieldMemberRequest(String userId, String fieldId, String email, int permissions) {
        mUserId = userId;
        mFieldId = fieldId;
        mEmail = email;
        mPermissions = permissions;
    }

    /**
     * Leaves permissions at 0, which getJsonObject and writeToParcel still send.
     */
    public FieldMemberRequest(String userId, String fieldId, String email) {
        mUserId = userId;
        mFieldId = fieldId;
        mEmail = email;
    }

    /**
     * All four keys are required, including permissions. JSON written from a request built without
     * permissions still reads back, with the value 0.
     */
    public FieldMemberRequest(JSONObject jsonObject) throws JSONException {
        mUserId = jsonObject.getString("user_id");
        mFieldId = jsonObject.getString("field_id");
        mEmail = jsonObject.getString("email");
        mPermissions = jsonObject.getInt("permissions");
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", mUserId);
        jsonObject.put("field_id", mFieldId);
        jsonObject.put("email", mEmail);
        jsonObject.put("permissions", mPermissions);
        return jsonObject;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getFieldId() {
        return mFieldId;
    }

    public void setFieldId(String fieldId) {
        mFieldId = fieldId;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mUserId);
        parcel.writeString(mFieldId);
        parcel.writeString(mEmail);
        parcel.writeInt(mPermissions);
    }

    /**
     * Reads the three strings and then the int in the order writeToParcel writes them, so the two
     * methods must change together.
     */
    protected FieldMemberRequest(Parcel in) {
        mUserId = in.readString();
        mFieldId = in.readString();
        mEmail = in.readString();
        mPermissions = in.readInt();
    }
}
