/*
 * Sends a user's edited profile to the server and reports only whether the server accepted it.
 * doInBackground posts the id, names, email, phone number and a client-side update time, with the
 * usual connection and socket timeouts, and returns the parsed reply or null. onPostExecute reads
 * only the reply's status. It calls onSuccess for OK, passes any other code straight to onError,
 * and reports CONNECTION_ERROR for a null reply.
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

public class UpdateUserService extends AsyncTask<String, String, JSONObject> {

    private static final String UPDATE_USER_SERVICE_REQUEST = "users/update";

    private final User mUser;
    private final UpdateUserServiceListener mListener;

    /**
     * Package-private, so only classes in this package create the task. The user is read only on
     * the background thread.
     */
    UpdateUserService(User user, UpdateUserServiceListener listener) {

        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        try {

            // The path is appended straight to SERVER_URL_BASE, without the service/ segment the
            // other services in this package insert.
            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + UPDATE_USER_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpParams httpParameters = new BasicHttpParams();
            // A connection must open within 20 s, and each wait for response data is limited to 25
            // s.
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, WebServicesManager.connectionTimeout);

            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, WebServicesManager.socketTimeout);

            HttpClient client = new DefaultHttpClient(httpParameters);

            JSONObject json = new JSONObject();
            json.accumulate("user_id", mUser.getId());
            json.accumulate("first_name", mUser.getFirstName());
            json.accumulate("last_name", mUser.getLastName());
            json.accumulate("email", mUser.getEmail());
            json.accumulate("phone_number", mUser.getPhoneNumber());
            // The update time is the device clock in epoch milliseconds when the payload is built,
            // not when the server receives it.
            json.accumulate("updated_at", System.currentTimeMillis());
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String jsonData = json.toString();

            request.setEntity(new StringEntity(jsonData, "UTF-8"));
            HttpResponse response = client.execute(request);

            // A non-JSON body throws here and is caught below, so the listener ends up with
            // CONNECTION_ERROR.
            String raw = EntityUtils.toString(response.getEntity());
            json = new JSONObject(raw);
            return json;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (result == null) {

            mListener.onError(WebServicesManager.CONNECTION_ERROR);
            return;
        }

        try {

            // Nothing beyond status is read from the reply; the listener receives no updated user.
            int status = result.getInt("status");

            if (status == WebServicesManager.OK) {

                mListener.onSuccess();

            } else {

                // Non-OK statuses are forwarded unchanged, while a missing status maps to
                // INTERNAL_SERVER_ERROR.
                mListener.onError(status);
            }

        } catch (JSONException e) {

            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Each run calls exactly one of these methods once, on the main thread.
     */
    public interface UpdateUserServiceListener {

        void onError(int errorCode);

        void onSuccess();
    }
}
