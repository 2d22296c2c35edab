/*
 * Keeps each field's member list in the private "bstr_pref" SharedPreferences file, as one JSON
 * array string per field id. Members go to JSON through their getJsonObject method and come back
 * through the FieldMember JSONObject constructor. Reading a field with no entry, an empty entry or
 * an unparsable entry gives a new empty list, so callers never receive null.
 */
package com.minerix.boosteragro.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.minerix.boosteragro.models.field.share.FieldMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalSharedPreferencesManager {

    public static final String NAME = "bstr_pref";

    /**
     * Prefix of the per-field key: field id "42" is stored under "field_members_42".
     */
    public static final String FIELD_MEMBERS_KEY = "field_members_";
    private final SharedPreferences sharedPreferences;
    private static LocalSharedPreferencesManager instance;
    private static final String TAG = "LocalSharedPreferencesManager";

    private LocalSharedPreferencesManager(SharedPreferences sharedPreferences){
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * The preferences are opened from the first app passed in, and later calls ignore their
     * argument.
     */
    public static LocalSharedPreferencesManager getInstance(Application app){
        if (LocalSharedPreferencesManager.instance == null){
            SharedPreferences sharedPreferences = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            LocalSharedPreferencesManager.instance = new LocalSharedPreferencesManager(sharedPreferences);
        }
        return LocalSharedPreferencesManager.instance;
    }

    /**
     * fieldMembers must not be null, because the loop iterates it directly. apply() writes in the
     * background. A JSONException is logged and leaves the old entry in place.
     */
    public void storeFieldMembers(String fieldId, ArrayList<FieldMember> fieldMembers){
        if (sharedPreferences != null){
            try {
                JSONArray json = getJsonArrayFromFieldMembers(fieldMembers);
                sharedPreferences.edit().putString(FIELD_MEMBERS_KEY + fieldId, json.toString()).apply();
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    private static JSONArray getJsonArrayFromFieldMembers(ArrayList<FieldMember> fieldMembers) throws JSONException {
        JSONArray json = new JSONArray();
        for (FieldMember fieldMember: fieldMembers){
            json.put(fieldMember.getJsonObject());
        }
        return json;
    }

    public ArrayList<FieldMember> getFieldMembers(String fieldId) {
        String json = sharedPreferences.getString(FIELD_MEMBERS_KEY + fieldId, "");
        // Returns a new, empty list when nothing is stored for this id.
        if (TextUtils.isEmpty(json)){
            return new ArrayList<>();
        }
        try {
            return getFieldMembersFromJsonArray(new JSONArray(json));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return new ArrayList<>();
    }

    private static ArrayList<FieldMember> getFieldMembersFromJsonArray(JSONArray json) throws JSONException{
        ArrayList<FieldMember> fieldMembers = new ArrayList<>();
        for (int i = 0; i < json.length(); i++){
            // A non-object element makes getJSONObject throw, and the caller then returns an empty
            // list rather than a partial one.
            FieldMember fieldMember = new FieldMember(json.getJSONObject(i));
            fieldMembers.add(fieldMember);
        }
        return fieldMembers;
    }

}
