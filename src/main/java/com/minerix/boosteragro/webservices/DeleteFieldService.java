/*
 * Deletes a field for a user by posting the user id and field id from a background thread.
 * doInBackground returns the parsed JSON reply, or null on any exception. onPostExecute runs on
 * the main thread and turns the reply into one listener call: onSuccess on OK, CONNECTION_ERROR
 * for null, INTERNAL_SERVER_ERROR for a reply it cannot read, or the server's own status code
 * otherwise.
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

public class DeleteFieldService extends AsyncTask<String, String, JSONObject> {

    private static final String DELETE_FIELD_SERVICE_REQUEST = "fields/delete";

    private final String mUserId;
    private final String mFieldId;
    private final DeleteFieldServiceListener mListener;

    DeleteFieldService(String userId, String fieldId, DeleteFieldServiceListener listener) {
        mUserId = userId;
        mFieldId = fieldId;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            // The URL joins the shared base, the FieldApi segment and fields/delete with no
            // separator added, so any slash before FieldApi has to come from SERVER_URL_BASE.
            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + DELETE_FIELD_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient client = new DefaultHttpClient(httpParams);
            // source is always the literal mobile, and app_version is read from the BoosterAgro
            // singleton when the body is built.
            JSONObject json = new JSONObject();
            json.accumulate("user_id", mUserId);
            json.accumulate("field_id", mFieldId);
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String msg = json.toString();
            request.setEntity(new StringEntity(msg, "UTF-8"));
            HttpResponse response = client.execute(request);
            String result = EntityUtils.toString(response.getEntity());
            // If the body is not JSON, this throws and the catch returns null, which is then
            // reported as a connection failure.
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // null means the request never produced a readable JSON reply.
        if (result == null) {
            mListener.onError(WebServicesManager.CONNECTION_ERROR);
        } else {
            try {
                // A missing or non-numeric status is reported as INTERNAL_SERVER_ERROR by the
                // catch below.
                int status = result.getInt("status");
                if (status == WebServicesManager.OK) {
                    mListener.onSuccess();
                } else {
                    mListener.onError(status);
                }
            } catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    /**
     * onError receives either a WebServicesManager constant or the raw status from the reply.
     */
    public interface DeleteFieldServiceListener {
        void onSuccess();
        void onError(int cause);
    }
}
