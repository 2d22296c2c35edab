/*
 * Represents one person with access to a field: first and last name, email, a permission value and
 * an owner flag. It converts to and from JSON and an Android Parcel, and supports value
 * comparison. JSON carries only the names, email and permissions, so a member built from JSON has
 * the owner flag false until setOwner is called. The Parcel form carries all five values, written
 * and read in the same order, so the flag survives a trip through a Parcel.
 */
package com.minerix.boosteragro.models.field.share;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldMember implements Parcelable {

    /**
     * Used by the Android framework to rebuild members, or arrays of them, from a Parcel through
     * the protected Parcel constructor.
     */
    public static final Creator<FieldMember> CREATOR = new Creator<FieldMember>() {
        @Override
        public FieldMember createFromParcel(Parcel in) {
            return new FieldMember(in);
        }

        @Override
        public FieldMember[] newArray(int size) {
            return new FieldMember[size];
        }
    };
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private int mPermissions;
    private boolean isOwner;

    public FieldMember(String firstName, String lastName, String email, int permissions) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mPermissions = permissions;
    }

    public FieldMember(JSONObject jsonObject) throws JSONException {
        mFirstName = jsonObject.getString("first_name");
        mLastName = jsonObject.getString("last_name");
        mEmail = jsonObject.getString("email");
        mPermissions = jsonObject.getInt("permissions");
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("first_name", mFirstName);
        jsonObject.put("last_name", mLastName);
        jsonObject.put("email", mEmail);
        jsonObject.put("permissions", mPermissions);
        return jsonObject;
    }

    /**
     * Returns the first name only. The last name comes from getLastName.
     */
    public String getName() {
        return mFirstName;
    }

    public void setName(String firstName) {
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

    public void setEmail(String email) {
        mEmail = email;
    }

    public int getPermissions() {
        return mPermissions;
    }

    public void setPermissions(int permissions) {
        mPermissions = permissions;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mFirstName);
        parcel.writeString(mLastName);
        parcel.writeString(mEmail);
        parcel.writeInt(mPermissions);
        // The boolean is stored as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (isOwner ? 1 : 0));
    }

    /**
     * Compares permissions, email, first name and last name, treating two nulls as equal. The
     * owner flag is not compared, so an owner and a non-owner with the same other values are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FieldMember that = (FieldMember) o;

        if (mPermissions != that.mPermissions) return false;
        if (mEmail != null ? !mEmail.equals(that.mEmail) : that.mEmail != null) return false;
        if (mFirstName != null ? !mFirstName.equals(that.mFirstName) : that.mFirstName != null)
            return false;
        return mLastName != null ? mLastName.equals(that.mLastName) : that.mLastName == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four values that equals compares, each null counting as 0, by
        // multiplying by 31 at each step. Equal members therefore give equal hash codes.
        int result = mEmail != null ? mEmail.hashCode() : 0;
        result = 31 * result + (mFirstName != null ? mFirstName.hashCode() : 0);
        result = 31 * result + (mLastName != null ? mLastName.hashCode() : 0);
        result = 31 * result + mPermissions;
        return result;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one without the other shifts every
     * later value.
     */
    protected FieldMember(Parcel in) {
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmail = in.readString();
        mPermissions = in.readInt();
        isOwner = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "FieldMember{" +
                "mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mPermissions=" + mPermissions +
                ", isOwner=" + isOwner +
                '}';
    }
}
