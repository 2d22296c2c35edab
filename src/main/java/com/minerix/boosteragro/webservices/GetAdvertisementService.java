/*
 * Fetches an advertisement for a given screen and user and delivers it as an Advertisement object.
 * doInBackground posts the screen name and user id as JSON and returns the parsed reply, or null
 * on failure. onPostExecute builds the Advertisement from the reply's advertisement object when
 * the status is OK, and otherwise passes an error cause to the listener.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.advertising.Advertisement;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvertisementService extends AsyncTask<String, String, JSONObject> {

    private static final String GET_ADVERTISEMENT_SERVICE_REQUEST = "advertisements/get";

    private final String mScreen;
    private final String mUserId;
    private final GetAdvertisementServiceListener mListener;

    GetAdvertisementService(String screen, String userId, GetAdvertisementServiceListener listener) {
        mScreen = screen;
        mUserId = userId;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + GET_ADVERTISEMENT_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
            // Unlike the field and crop services, this client is built with default parameters and
            // no connection or socket timeout is configured on it.
            HttpClient client = new DefaultHttpClient();
            JSONObject json = new JSONObject();
            // The screen is sent exactly as the caller passed it.
            json.accumulate("screen", mScreen);
            json.accumulate("user_id", mUserId);
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String msg = json.toString();
            request.setEntity(new StringEntity(msg, "UTF-8"));
            HttpResponse response = client.execute(request);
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
                int status = result.getInt("status");
                if (status == WebServicesManager.OK) {
                    // If an OK reply lacks an advertisement object, getJSONObject throws and the
                    // listener receives INTERNAL_SERVER_ERROR instead.
                    mListener.onSuccess(new Advertisement(result.getJSONObject("advertisement")));
                } else {
                    // Non-OK statuses reach the listener unchanged.
                    mListener.onError(status);
                }
            } catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    public interface GetAdvertisementServiceListener {
        void onSuccess(Advertisement advertisement);
        void onError(int cause);
    }
}
