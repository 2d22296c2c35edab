/*
 * Confirms a user's membership in a field by posting the user id and field id to the server off
 * the main thread. doInBackground returns the JSON reply, or null if anything fails. onPostExecute
 * then makes one listener call: onSuccess for OK, onError with INACTIVE_USER passed through as is,
 * and every other reply, readable or not, reported as INTERNAL_SERVER_ERROR.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;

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

public class ConfirmFieldMembershipService extends AsyncTask<String, String, JSONObject> {

    private static final String CONFIRM_FIELD_MEMBERSHIP_SERVICE_REQUEST = "fields/confirm";

    private final String mUserId;
    private final String mFieldId;
    private final ConfirmFieldMembershipServiceListener mListener;

    ConfirmFieldMembershipService(String userId, String fieldId, ConfirmFieldMembershipServiceListener listener) {
        mUserId = userId;
        mFieldId = fieldId;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + CONFIRM_FIELD_MEMBERSHIP_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
            final HttpParams httpParams = new BasicHttpParams();
            // connectionTimeout limits the connect phase and socketTimeout limits the wait between
            // incoming data. Both are in milliseconds and are read from WebServicesManager's
            // shared values.
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient client = new DefaultHttpClient(httpParams);
            JSONObject json = new JSONObject();
            json.accumulate("user_id", mUserId);
            json.accumulate("field_id", mFieldId);
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String msg = json.toString();
            request.setEntity(new StringEntity(msg, "UTF-8"));
            HttpResponse response = client.execute(request);
            String result = EntityUtils.toString(response.getEntity());
            // Parsing happens on the worker thread, so onPostExecute receives a ready JSONObject.
            // A non-JSON body throws here and becomes null.
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // null covers both network failures and unreadable bodies, because doInBackground returns
        // null for any exception.
        if (result == null) {
            mListener.onError(WebServicesManager.CONNECTION_ERROR);
        } else {
            try {
                int status = result.getInt("status");
                if (status == WebServicesManager.OK) {
                    mListener.onSuccess();
                } else if (status == WebServicesManager.INACTIVE_USER) {
                    mListener.onError(WebServicesManager.INACTIVE_USER);
                } else {
                    mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                }
            } catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    /**
     * These callbacks run on the main thread, because AsyncTask invokes onPostExecute there.
     */
    public interface ConfirmFieldMembershipServiceListener {
        void onSuccess();
        void onError(int cause);
    }
}
