/*
 * Loads a user's fields together with newly shared fields and account flags, and delivers them to
 * a listener in one onSuccess call. doInBackground posts the user id, device language, source and
 * app version, and returns the parsed reply or null on any failure. onPostExecute runs on the main
 * thread and branches on the reply's status. OK parses both arrays and reads plan_code,
 * administration and show_contractors_tool, and INACTIVE_USER is passed through as its own error.
 * Any other status, and malformed JSON, becomes INTERNAL_SERVER_ERROR, while a null reply becomes
 * CONNECTION_ERROR.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.field.share.NewSharedField;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFieldsService extends AsyncTask<String, String, JSONObject> {

    //Service constants:
    private static final String GET_FIELDS_SERVICE_REQUEST = "fields/get";

    //Service attributes:
    private final String mUserId;
    private final GetFieldsServiceListener mListener;

    /**
     * The listener is required, since onPostExecute calls it without a null check. Each instance
     * can be executed only once.
     */
    GetFieldsService(String userId, GetFieldsServiceListener getFieldsServiceListener) {
        mUserId = userId;

        mListener = getFieldsServiceListener;
    }

    public interface GetFieldsServiceListener {
        /**
         * The plan argument receives the string under the administration key. onSuccess fires only
         * after all five values have been read, so a reply missing any of them goes to onError
         * instead.
         */
        void onSuccess(ArrayList<Field> fields, ArrayList<NewSharedField> newSharedFields,
                       int planCode, String plan, boolean showContractorsTool);
        void onError(int error);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject response;

        try {
            //Create service request with headers:
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "AgroApi/" + GET_FIELDS_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Instantiate HttpClient:
            HttpClient httpClient = new DefaultHttpClient();

            //Build parameters as JSONObject:
            JSONObject rootObject = new JSONObject();
            rootObject.accumulate("user_id", mUserId);
            // The language code of the device's default locale, e.g. "en" on a device set to
            // English.
            rootObject.accumulate("language", Locale.getDefault().getLanguage());

            rootObject.accumulate("source", "mobile");
            rootObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());

            //Set parameters within the httpPost object:
            String json = rootObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);

            //Execute the httpClient to send the request and store the response:
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            // The body must be a JSON object. The HTTP status line is not checked, so a non-JSON
            // reply ends in the catch and becomes a null result.
            response = new JSONObject(EntityUtils.toString(httpEntity));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return response;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        //Null check service response:
        if (jsonObject == null) {
            mListener.onError(WebServicesManager.CONNECTION_ERROR);
            return;
        }

        try {
            //Response Code (should be == 200)
            int status = jsonObject.getInt("status");
            // Success is decided by the status key in the body, not by the HTTP response.
            if (status == WebServicesManager.OK) {

                //Get Fields JSONArray:
                JSONArray fieldsJSONArray = jsonObject.getJSONArray("fields");
                // The fields key must be an array; an empty array yields an empty list rather than
                // an error.
                ArrayList<Field> fields = new ArrayList<>();
                for (int i = 0; i < fieldsJSONArray.length(); i++) {
                    fields.add(new Field(fieldsJSONArray.getJSONObject(i)));
                }

                //Get New Shared Fields JSONArray:
                ArrayList<NewSharedField> newSharedFields = new ArrayList<>();
                // The new_shared_fields key is also required. If it is missing, the call fails
                // into the catch even though fields has already been parsed.
                JSONArray newSharedFieldsArray = jsonObject.getJSONArray("new_shared_fields");

                // For an empty array the loop is skipped and the list stays empty.
                if (newSharedFieldsArray.length() > 0) {
                    for (int i = 0; i < newSharedFieldsArray.length(); i++) {
                        newSharedFields.add(new NewSharedField(newSharedFieldsArray.getJSONObject(i)));
                    }
                }

                //Call listener while passing fields, newSharedFields, the plan code, administration and contractors tool flag:
                mListener.onSuccess(fields, newSharedFields, jsonObject.getInt("plan_code"),
                        jsonObject.getString("administration"), jsonObject.getBoolean("show_contractors_tool"));
            }
            else if (status == WebServicesManager.INACTIVE_USER) {
                // An inactive account is the only status forwarded as a distinct code, so the
                // listener can tell it apart from a generic server failure.
                mListener.onError(WebServicesManager.INACTIVE_USER);
            }
            else {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        } catch (JSONException e) {
            // This also catches a missing plan_code, administration or show_contractors_tool key,
            // so the whole reply fails and no partial data reaches the listener.
            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }

}
