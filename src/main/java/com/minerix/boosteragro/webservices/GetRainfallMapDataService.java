/*
 * Requests accumulated rainfall map data for one time interval and delivers it as a
 * RainfallMapData. The interval is fixed at construction and sent in a JSON POST body with a
 * source tag and the app version. doInBackground runs the call off the main thread and returns the
 * parsed reply or null. onPostExecute routes the reply: null becomes CONNECTION_ERROR, a non-OK
 * status is passed through unchanged, and an OK reply is wrapped together with the current time.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.weather.rainfall.RainfallMapData;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to get the accumulated rainfall map data for a time interval
 */
public class GetRainfallMapDataService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String GET_RAINFALL_MAP_DATA_SERVICE_REQUEST = "rainfall/accum/get";

    //Job
    private final String mTimeRange;
    private final GetRainfallMapDataServiceListener mListener;

    /**
     * timeRange is sent as-is in the "interval" field, and this class does not check its format.
     */
    GetRainfallMapDataService(String timeRange, GetRainfallMapDataServiceListener listener) {
        mTimeRange = timeRange;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {
            //Build request
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FarmApp/" + GET_RAINFALL_MAP_DATA_SERVICE_REQUEST);
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
            httpPost.addHeader("Content-Type", "application/json");

            HttpClient httpClient = new DefaultHttpClient();

            JSONObject jsonObject = new JSONObject();
            // Calling accumulate on a fresh object with distinct keys acts like put, so the body
            // is one flat object with "interval", "source" and "app_version".
            jsonObject.accumulate("interval", mTimeRange);
            jsonObject.accumulate("source", "mobile");
            jsonObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String stringJson = jsonObject.toString();
            // The body is encoded as UTF-8 to match the JSON content type set above.
            httpPost.setEntity(new StringEntity(stringJson, "UTF-8"));

            //Make request
            HttpResponse httpResponse = httpClient.execute(httpPost);

            //Parse response
            String stringResponse = EntityUtils.toString(httpResponse.getEntity());
            jsonResponse = new JSONObject(stringResponse);
        } catch (Exception e) {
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
                    // The whole response is passed in, not a sub-object. The timestamp comes from
                    // System.currentTimeMillis() when the reply is handled on the main thread, not
                    // when the request was sent.
                    mListener.onSuccess(new RainfallMapData(jsonResponse, System.currentTimeMillis()));
                } else {
                    // The server's own status value goes to the listener unchanged.
                    mListener.onError(status);
                }
            } catch (JSONException e) {
                // A reply without an integer "status", or one that RainfallMapData cannot parse,
                // is reported as INTERNAL_SERVER_ERROR.
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    //Callbacks for the request result
    public interface GetRainfallMapDataServiceListener {
        void onSuccess(RainfallMapData rainfallMapData);
        void onError(int errorCode);
    }
}
