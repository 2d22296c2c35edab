/*
 * Logs a user in with email and password and, for an active account, returns a User built from the
 * server's "user" object. The credentials, source tag and app version go in a JSON POST to
 * users/login. The client is set up with the connection and socket timeouts from
 * WebServicesManager. doInBackground yields the parsed reply or null. onPostExecute maps it to
 * CONNECTION_ERROR, the server's own non-OK status, INACTIVE_USER, or onSuccess.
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
 * Service to log the user in
 */
public class LoginUserService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String USER_LOGIN_SERVICE_REQUEST = "users/login";

    //Job
    private final String mEmail;
    private final String mPassword;
    private final LoginUserServiceListener mListener;

    /**
     * The credentials are kept in final fields for the task's single run.
     */
    LoginUserService(String email, String password, LoginUserServiceListener listener) {
        mEmail = email;
        mPassword = password;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {
            //Build request
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + USER_LOGIN_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpParams httpParams = new BasicHttpParams(); //Connection will automatically timeout in 20 seconds if it's not successful
            // The two timeouts limit connection setup and the wait for data, and their values come
            // from WebServicesManager fields. When either expires, execute throws, the catch
            // leaves the result null, and the listener gets CONNECTION_ERROR.
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient httpClient = new DefaultHttpClient(httpParams);

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("email", mEmail);
            jsonObject.accumulate("password", mPassword);
            jsonObject.accumulate("source", "mobile");
            jsonObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String stringJson = jsonObject.toString();
            httpPost.setEntity(new StringEntity(stringJson, "UTF-8"));

            //Make request
            HttpResponse httpResponse = httpClient.execute(httpPost);

            //Parse response
            String stringResponse = EntityUtils.toString(httpResponse.getEntity());
            // A body that is not a JSON object throws here and is handled the same way as a
            // network failure.
            jsonResponse = new JSONObject(stringResponse);
        }
        catch (Exception e) {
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

                    // An OK status is not enough: the "is_active" flag must also be true, or the
                    // listener gets INACTIVE_USER. A reply without "user" or "is_active" throws
                    // and becomes INTERNAL_SERVER_ERROR.
                    if (jsonResponse.getJSONObject("user").getBoolean("is_active")) {
                        mListener.onSuccess(new User(jsonResponse.getJSONObject("user")));
                    }
                    else {
                        //Inactive user
                        mListener.onError(WebServicesManager.INACTIVE_USER);
                    }
                }
                else {
                    // Any non-OK status the server sends arrives here unchanged.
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
    public interface LoginUserServiceListener {
        void onSuccess(User user);
        void onError(int errorCode);
    }
}
