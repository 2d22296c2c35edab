/*
 * Registers a new field for a user on the server in the background and reports the result to a
 * listener on the main thread. doInBackground puts the user id and the Field's name, location and
 * area into a JSON POST. It returns the parsed JSON reply, or null if any step fails.
 * onPostExecute turns that reply into one listener call: onSuccess when the reply's status equals
 * OK, otherwise onError with a cause code.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.field.Field;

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

public class AddFieldService extends AsyncTask<String, String, JSONObject> {

    private static final String ADD_FIELD_SERVICE_REQUEST = "fields/add";

    private final String mUserId;
    private final Field mField;
    private final AddFieldServiceListener mListener;

    AddFieldService(String userId, Field field, AddFieldServiceListener listener) {
        mUserId = userId;
        mField = field;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + ADD_FIELD_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
            // Both timeouts are in milliseconds. The first limits opening the connection and the
            // second limits each wait for data, so a stalled server ends in an exception and is
            // reported as CONNECTION_ERROR.
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient client = new DefaultHttpClient(httpParams);
            JSONObject json = new JSONObject();
            json.accumulate("user_id", mUserId);
            json.accumulate("name", mField.getName());
            json.accumulate("city", mField.getCity());
            json.accumulate("state", mField.getState());
            json.accumulate("area", mField.getArea());
            json.accumulate("latitude", mField.getLatitude());
            json.accumulate("longitude", mField.getLongitude());
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String msg = json.toString();
            // The body is encoded as UTF-8, so a non-ASCII name or city reaches the server as
            // multibyte UTF-8 bytes.
            request.setEntity(new StringEntity(msg, "UTF-8"));
            // The HTTP status line is not inspected; only the status field inside the JSON body
            // decides the outcome.
            HttpResponse response = client.execute(request);
            String result = EntityUtils.toString(response.getEntity());
            // Shutdown comes after EntityUtils has read the whole body, because closing the
            // connections first would cut off the response.
            client.getConnectionManager().shutdown();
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
                // getInt throws JSONException when status is absent or not a number, which maps to
                // INTERNAL_SERVER_ERROR. Any other non-OK value is passed on unchanged as the
                // cause.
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

    public interface AddFieldServiceListener {
        void onSuccess();
        void onError(int cause);
    }
}
