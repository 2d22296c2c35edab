/*
 * Creates a new user account from name, email, phone number and password, and returns the User the
 * server sends back. The five values, a source tag and the app version go in one JSON POST to
 * users/register, directly under the base URL. The client is limited by WebServicesManager's
 * timeouts. doInBackground yields the parsed reply or null. onPostExecute turns it into onSuccess
 * with a User built from "user", or onError with CONNECTION_ERROR, the server's non-OK status, or
 * INTERNAL_SERVER_ERROR for a malformed reply.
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to register a new user
 */
public class RegisterUserService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String USER_REGISTER_SERVICE_REQUEST = "users/register";

    //Job
    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final String mPhoneNumber;
    private final String mPassword;
    private final RegisterUserServiceListener mListener;

    /**
     * The constructor only stores the values and does no validation, so any format checks on
     * email, phone or password are left to the caller or the server.
     */
    RegisterUserService(String firstName, String lastName, String email, String phoneNumber, String password, RegisterUserServiceListener listener) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mPhoneNumber = phoneNumber;
        mPassword = password;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {
            //Build request
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + USER_REGISTER_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpParams httpParams = new BasicHttpParams(); //Connection will automatically timeout in 20 seconds if it's not successful
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient httpClient = new DefaultHttpClient(httpParams);

            JSONObject jsonObject = new JSONObject();
            // Each key is added once, so accumulate stores a plain value rather than building an
            // array.
            jsonObject.accumulate("first_name", mFirstName);
            jsonObject.accumulate("last_name", mLastName);
            jsonObject.accumulate("email", mEmail);
            jsonObject.accumulate("phone_number", mPhoneNumber);
            jsonObject.accumulate("password", mPassword);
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
            // Any failure, up to and including parsing the reply, is swallowed. That leaves a null
            // result, which onPostExecute reports as CONNECTION_ERROR.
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
                    // Unlike login, there is no "is_active" check here. An OK status with a
                    // parsable "user" object leads to onSuccess.
                    mListener.onSuccess(new User(jsonResponse.getJSONObject("user")));
                }
                else {
                    // Any non-OK status reaches the listener as the raw server value.
                    mListener.onError(status);
                }
            }
            catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    //Callbacks for the request result
    public interface RegisterUserServiceListener {
        void onSuccess(User user);
        void onError(int errorCode);
    }
}
