/*
 * Fetches radar tile data with one authenticated GET and delivers it to a listener as a
 * RadarTilesData. doInBackground performs the request off the main thread and returns the parsed
 * body, or null on any failure. onPostExecute runs on the main thread and turns that result into a
 * listener callback.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.models.weather.RadarTilesData;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get all data related to radar map
 */
public class GetRadarDataService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String GET_RADAR_DATA_SERVICE_REQUEST = "radar/tiles/data";

    //Job
    private final GetRadarDataServiceListener mListener;

    GetRadarDataService(GetRadarDataServiceListener listener) {
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {

            //Build request
            HttpClient httpClient = new DefaultHttpClient();
            // The request has no query parameters, and the params passed to execute are ignored.
            HttpGet httpGet = new HttpGet(WebServicesManager.SERVER_URL_BASE + "FarmApp/" + GET_RADAR_DATA_SERVICE_REQUEST);
            httpGet.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Make request
            HttpResponse httpResponse = httpClient.execute(httpGet);

            //Parse response
            String stringResponse = EntityUtils.toString(httpResponse.getEntity());
            jsonResponse = new JSONObject(stringResponse);
        }
        catch (Exception e) {
            // Swallowing the exception yields a null result, which is reported later as
            // CONNECTION_ERROR. That one code covers both network failures and bodies that are not
            // JSON.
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
                    // The "radar_tiles_data" object is required. If it is missing, getJSONObject
                    // throws and the catch below reports INTERNAL_SERVER_ERROR instead of success.
                    mListener.onSuccess(new RadarTilesData(jsonResponse.getJSONObject("radar_tiles_data")));
                }
                else {
                    mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                }
            }
            catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        }
    }

    //Callbacks for the request result
    public interface GetRadarDataServiceListener {

        void onSuccess(RadarTilesData radarTilesData);

        void onError(int errorCode);
    }
}
