/*
 * Deletes one crop on the server by its id, running the POST on a background thread and reporting
 * back on the main thread. doInBackground sends the crop id with the source and app version and
 * returns the parsed JSON reply, or null if anything fails. onPostExecute maps null to
 * CONNECTION_ERROR, an OK status to onSuccess, and any other status to onError with that code.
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

public class DeleteCropService extends AsyncTask<String, String, JSONObject> {

    private static final String DELETE_CROP_SERVICE_REQUEST = "crops/delete";

    private final String mCropId;
    private final DeleteCropServiceListener mListener;

    DeleteCropService(String cropId, DeleteCropServiceListener listener) {
        mCropId = cropId;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + DELETE_CROP_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
            final HttpParams httpParams = new BasicHttpParams();
            // Both limits are in milliseconds. When one expires the client throws, and the task
            // reports a connection error.
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient client = new DefaultHttpClient(httpParams);
            JSONObject json = new JSONObject();
            json.accumulate("crop_id", mCropId);
            json.accumulate("source", "mobile");
            // The app version is read from the BoosterAgro singleton on the worker thread, at the
            // time the request is built.
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String msg = json.toString();
            request.setEntity(new StringEntity(msg, "UTF-8"));
            HttpResponse response = client.execute(request);
            // The whole body is read into a string before parsing, and the HTTP status code is not
            // consulted.
            String result = EntityUtils.toString(response.getEntity());
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (result == null) {
            mListener.onError(WebServicesManager.CONNECTION_ERROR);
        } else {
            try {
                // A reply without a numeric status throws JSONException and is reported as
                // INTERNAL_SERVER_ERROR.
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
     * One of these methods is called once per finished task, on the main thread.
     */
    public interface DeleteCropServiceListener {
        void onSuccess();
        void onError(int cause);
    }
}
