/*
 * Loads a user's profile by id and delivers it as a User, but only when the server marks the
 * account active. A JSON POST carrying the id, source tag and app version goes to users/get
 * directly under the base URL, without the "FarmApp/" segment used by several other services.
 * doInBackground returns the parsed reply or null. onPostExecute then sorts the reply into one of
 * four outcomes: connection error, the server's non-OK status, INACTIVE_USER, or success.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.User;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to get the user's data
 */
public class GetUserService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String GET_USER_SERVICE_REQUEST = "users/get";

    //Job
    private final String mUserId;
    private final GetUserServiceListener mListener;

    /**
     * The id and listener are kept for this task's single run.
     */
    GetUserService(String userId, GetUserServiceListener listener) {
        mUserId = userId;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {
            //Build request
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + GET_USER_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpClient httpClient = new DefaultHttpClient();

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("user_id", mUserId);
            jsonObject.accumulate("source", "mobile");
            jsonObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String stringJson = jsonObject.toString();
            httpPost.setEntity(new StringEntity(stringJson, "UTF-8"));

            //Make request
            HttpResponse httpResponse = httpClient.execute(httpPost);

            //Parse response
            String stringResponse = EntityUtils.toString(httpResponse.getEntity());
            jsonResponse = new JSONObject(stringResponse);

        }
        catch (Exception e) {
            // Any exception, including a body that is not JSON, ends here with jsonResponse still
            // null, which is reported as CONNECTION_ERROR.
            e.printStackTrace();
        }

        return jsonResponse;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResponse) {
        super.onPostExecute(jsonResponse);

        if (jsonResponse == null) {
            mListener.onError(WebServicesManager.CONNECTION_ERROR);
        }
        else {
            try {
                int status = jsonResponse.getInt("status");

                if (status == WebServicesManager.OK) {

                    // "is_active" is read before any profile field, and false yields INACTIVE_USER
                    // even though the status was OK. A missing "user" object or "is_active" key
                    // throws and is reported as INTERNAL_SERVER_ERROR.
                    if (jsonResponse.getJSONObject("user").getBoolean("is_active")) {
                        JSONObject userJsonObj = jsonResponse.getJSONObject("user");

                        // getString throws on a missing key, so if any one of these five fields is
                        // absent, the whole reply becomes INTERNAL_SERVER_ERROR. Unlike the login
                        // service, this builds the User field by field instead of passing it the
                        // JSON object.
                        String userId = userJsonObj.getString("user_id");
                        String userFirstName = userJsonObj.getString("first_name");
                        String userLastName = userJsonObj.getString("last_name");
                        String userEmail = userJsonObj.getString("email");
                        String userPhoneNumber = userJsonObj.getString("phone_number");

                        mListener.onSuccess(new User(userId, userFirstName, userLastName, userEmail, userPhoneNumber));
                    }
                    else {
                        //Inactive user
                        mListener.onError(WebServicesManager.INACTIVE_USER);
                    }
                } else {
                    // Non-OK status values reach the listener unchanged.
                    mListener.onError(status);
                }
            } catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    //Callbacks for the request result
    public interface GetUserServiceListener {
        void onSuccess(User user);
        void onError(int errorCode);
    }
}
