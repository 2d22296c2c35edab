/*
 * Requests grouped extended weather for a single location and delivers it as one
 * GroupedExtendedWeather object. doInBackground posts the user id, latitude, longitude and GMT
 * offset with source and app version, and returns the parsed reply or null on any failure.
 * onPostExecute runs on the main thread, checks the reply's status and builds the object from the
 * grouped_extended_weather key. A null reply or unreadable JSON reports the local
 * NO_WEATHER_INFO_ERROR, while a non-OK status reports INTERNAL_SERVER_ERROR.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.weather.GroupedExtendedWeather;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupedExtendedWeatherService extends AsyncTask<String, String, JSONObject> {

    //Service constants:
    private static final String GET_GROUPED_EXTENDED_WEATHER_SERVICE_REQUEST = "weather/extended/grouped";

    /**
     * Local error code, declared in this class, used for a null reply and for unreadable JSON.
     */
    private static final int NO_WEATHER_INFO_ERROR = 1;

    //Service attributes:
    private final String mUserId;
    private final double mLatitude, mLongitude;
    /**
     * Sent under the key gmt_offset with an underscore, whereas the current-weather locations use
     * gmtOffset; keep each key as written.
     */
    private final int mGmtOffset;
    private final GetGroupedExtendedWeatherServiceListener mListener;

    /**
     * The listener is required, since onPostExecute calls it without a null check. Each instance
     * can be executed only once.
     */
    GetGroupedExtendedWeatherService(String userId, double latitude, double longitude,
                                     int gmtOffset, GetGroupedExtendedWeatherServiceListener getGroupedExtendedWeatherServiceListener) {
        mUserId = userId;
        mLatitude = latitude;
        mLongitude = longitude;
        mGmtOffset = gmtOffset;

        mListener = getGroupedExtendedWeatherServiceListener;
    }

    public interface GetGroupedExtendedWeatherServiceListener {
        void onSuccess(GroupedExtendedWeather groupedExtendedWeather);
        void onError(int error);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject response;

        try {
            //Create service request with headers:
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "AgroApi/" + GET_GROUPED_EXTENDED_WEATHER_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Instantiate HttpClient:
            HttpClient httpClient = new DefaultHttpClient();

            //Build parameters as JSONObject:
            JSONObject rootObject = new JSONObject();
            rootObject.accumulate("user_id", mUserId);
            // Latitude and longitude go out as JSON numbers, and nothing here checks their range.
            rootObject.accumulate("latitude", mLatitude);
            rootObject.accumulate("longitude", mLongitude);
            rootObject.accumulate("gmt_offset", mGmtOffset);

            rootObject.accumulate("source", "mobile");
            rootObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());

            //Set parameters within the httpPost object:
            String json = rootObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);

            //Execute the httpClient to send the request and store the response:
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            // The body must be a JSON object. The HTTP status line is ignored, so a non-JSON reply
            // ends in the catch below.
            response = new JSONObject(EntityUtils.toString(httpEntity));

        } catch (Exception e) {
            // Every failure on this path returns null, which onPostExecute reports as
            // NO_WEATHER_INFO_ERROR rather than CONNECTION_ERROR.
            e.printStackTrace();
            return null;
        }

        return response;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if (jsonObject == null) {
            mListener.onError(NO_WEATHER_INFO_ERROR);
            return;
        }

        try {

            //Response Code (should be == 200)
            int status = jsonObject.getInt("status");
            // Only the JSON status key decides success; any other value becomes
            // INTERNAL_SERVER_ERROR.
            if (status == WebServicesManager.OK) {

                //Get Grouped Extended Weather JSONObject and parse new Grouped Extended Weather object:
                GroupedExtendedWeather groupedExtendedWeather = new GroupedExtendedWeather(jsonObject.getJSONObject("grouped_extended_weather"));

                // Reached only when grouped_extended_weather was present as an object; if it is
                // missing, getJSONObject throws before this call.
                mListener.onSuccess(groupedExtendedWeather);
            }

            else {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        } catch (JSONException e) {
            // A missing status or grouped_extended_weather key ends here. Unlike the request
            // failure path, it is not logged.
            mListener.onError(NO_WEATHER_INFO_ERROR);
        }
    }
}
