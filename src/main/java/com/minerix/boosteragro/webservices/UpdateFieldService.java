/*
 * Saves a field's name, place, area and coordinates on the server and returns the stored field to
 * a listener. doInBackground posts these values, with the usual connection and socket timeouts,
 * and returns the parsed reply or null. On an OK status, onPostExecute rebuilds a Field from the
 * reply's field object, copies the permissions of the field that was sent into it and calls
 * onSuccess. Any other status is passed to onError unchanged.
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

public class UpdateFieldService extends AsyncTask<String, String, JSONObject> {

    private static final String UPDATE_FIELD_SERVICE_REQUEST = "fields/update";

    private final Field mField;
    private final UpdateFieldServiceListener mListener;

    /**
     * Package-private. The field is read on the background thread to build the request and on the
     * main thread to copy its permissions.
     */
    UpdateFieldService(Field field, UpdateFieldServiceListener listener) {

        this.mField = field;
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        try {

            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "service/" + UPDATE_FIELD_SERVICE_REQUEST);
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
            // Permissions are not part of the payload; only the identity, location and area values
            // are sent.
            json.accumulate("field_id", mField.getId());
            json.accumulate("name", mField.getName());
            json.accumulate("city", mField.getCity());
            json.accumulate("state", mField.getState());
            json.accumulate("area", mField.getArea());
            json.accumulate("latitude", mField.getLatitude());
            json.accumulate("longitude", mField.getLongitude());
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String jsonData = json.toString();

            request.setEntity(new StringEntity(jsonData, "UTF-8"));
            HttpResponse response = client.execute(request);

            // A body that is not JSON throws and is caught below, and the listener then sees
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

            int status = result.getInt("status");

            if (status == WebServicesManager.OK) {

                // A missing field object throws JSONException, which becomes
                // INTERNAL_SERVER_ERROR.
                Field field = new Field(result.getJSONObject("field"));
                // Overrides whatever permissions the Field constructor set from the reply with
                // those of the field passed in.
                field.setPermissions(mField.getPermissions());
                mListener.onSuccess(field);

            } else {

                // The server's raw status is forwarded, so callers may receive codes that are not
                // among WebServicesManager's constants.
                mListener.onError(status);
            }

        } catch (JSONException e) {

            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }

    /**
     * onSuccess receives a new Field object, not the one given to the constructor.
     */
    public interface UpdateFieldServiceListener {

        void onError(int errorCode);

        void onSuccess(Field field);
    }
}
