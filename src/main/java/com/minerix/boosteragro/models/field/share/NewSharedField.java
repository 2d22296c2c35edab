/*
 * Holds a shared-field record: a user id, a field id and name, the sender's first and last name,
 * and a permission value. All values are final and have no setters, so an instance is made only
 * from JSON or from a Parcel and is then only read. getJsonObject writes the same six keys the
 * JSON constructor requires. writeToParcel writes five strings and then an int, in the order the
 * private Parcel constructor reads them.
 */
package com.minerix.boosteragro.models.field.share;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSharedField implements Parcelable {

    public static final Creator<NewSharedField> CREATOR = new Creator<NewSharedField>() {
        @Override
        public NewSharedField createFromParcel(Parcel in) {
            return new NewSharedField(in);
        }

        @Override
        public NewSharedField[] newArray(int size) {
            return new NewSharedField[size];
        }
    };
    private final String mUserId;
    private final String mFieldId;
    private final String mFieldName;
    private final String mSenderFirstName;
    private final String mSenderLastName;
    private final int mPermissions;

    /**
     * Each of the six keys is required. A missing one throws JSONException, so no partly filled
     * instance is returned.
     */
    public NewSharedField(JSONObject jsonObject) throws JSONException {
        mUserId = jsonObject.getString("user_id");
        mFieldId = jsonObject.getString("field_id");
        mFieldName = jsonObject.getString("field_name");
        mSenderFirstName = jsonObject.getString("sender_first_name");
        mSenderLastName = jsonObject.getString("sender_last_name");
        mPermissions = jsonObject.getInt("permissions");
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", mUserId);
        jsonObject.put("field_id", mFieldId);
        jsonObject.put("field_name", mFieldName);
        jsonObject.put("sender_first_name", mSenderFirstName);
        jsonObject.put("sender_last_name", mSenderLastName);
        jsonObject.put("permissions", mPermissions);
        return jsonObject;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getFieldId() {
        return mFieldId;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public String getSenderFirstName() {
        return mSenderFirstName;
    }

    public String getSenderLastName() {
        return mSenderLastName;
    }

    public int getPermissions() {
        return mPermissions;
    }

    /**
     * Returns 0 because no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mUserId);
        parcel.writeString(mFieldId);
        parcel.writeString(mFieldName);
        parcel.writeString(mSenderFirstName);
        parcel.writeString(mSenderLastName);
        parcel.writeInt(mPermissions);
    }

    /**
     * This constructor is private, so outside code reaches it only through CREATOR.
     */
    private NewSharedField(Parcel in) {
        mUserId = in.readString();
        mFieldId = in.readString();
        mFieldName = in.readString();
        mSenderFirstName = in.readString();
        mSenderLastName = in.readString();
        mPermissions = in.readInt();
    }
}
