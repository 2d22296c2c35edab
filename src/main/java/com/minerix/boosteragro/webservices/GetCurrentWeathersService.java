/*
 * Requests current weather for a batch of field locations in one call and delivers it as
 * CurrentWeather objects. doInBackground builds the body from the user id and from
 * buildRequestBody, which adds one latitude, longitude and GMT offset entry per field. It then
 * posts the body and parses the reply, returning null on any failure. onPostExecute runs on the
 * main thread, checks the reply's status and hands the list from parseCurrentWeathers to the
 * listener. A null reply or unreadable JSON reports the local NO_WEATHER_INFO_ERROR code, while a
 * non-OK status reports INTERNAL_SERVER_ERROR.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.weather.CurrentWeather;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentWeathersService extends AsyncTask<String, String, JSONObject> {

    //Service constants:
    private static final String GET_CURRENT_WEATHER_SERVICE_REQUEST = "weather/current/get";
    /**
     * Local error code, used instead of WebServicesManager.CONNECTION_ERROR for a null reply and
     * for unreadable JSON.
     */
    private static final int NO_WEATHER_INFO_ERROR = 1;

    //Service attributes:
    private final String mUserId;
    /**
     * Held by reference, not copied. The list is read on the background thread when
     * buildRequestBody runs, so changes made to it before then show up in the request. A null list
     * makes buildRequestBody throw, which becomes a null result and NO_WEATHER_INFO_ERROR.
     */
    private final ArrayList<Field> mFields;
    private final GetCurrentWeathersServiceListener mListener;

    GetCurrentWeathersService(String userId, ArrayList<Field> fields, GetCurrentWeathersServiceListener getCurrentWeathersServiceListener) {
        mUserId = userId;
        mFields = fields;

        mListener = getCurrentWeathersServiceListener;
    }

    public interface GetCurrentWeathersServiceListener {
        void onSuccess(ArrayList<CurrentWeather> currentWeathers);
        void onError(int error);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject response;

        try {
            //Create service request with headers:
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "AgroApi/" + GET_CURRENT_WEATHER_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Instantiate HttpClient:
            HttpClient httpClient = new DefaultHttpClient();

            //Build parameters as JSONObject:
            JSONObject rootObject = new JSONObject();
            rootObject.accumulate("user_id", mUserId);
            // The locations key carries one entry per field in list order; with no fields it is
            // sent as an empty array.
            rootObject.accumulate("locations", buildRequestBody());

            rootObject.accumulate("source", "mobile");
            rootObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());

            //Set parameters within the httpPost object:
            String json = rootObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);

            //Execute the httpClient to send the request and store the response:
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            response = new JSONObject(EntityUtils.toString(httpEntity));

        } catch (Exception e) {
            // Any failure in building, sending or parsing stops here and is returned as null.
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * Builds one JSON object per Field, read by index, so the array order matches mFields.
     */
    private JSONArray buildRequestBody() throws JSONException {
        //Array of locations (lat, lon, gmt offset):
        JSONArray locationsArray = new JSONArray();
        for (int i = 0; i < mFields.size(); i++) {
            JSONObject locationObject = new JSONObject();

            locationObject.accumulate("latitude", mFields.get(i).getLatitude());
            locationObject.accumulate("longitude", mFields.get(i).getLongitude());
            // This endpoint uses the camel-case key gmtOffset, while the grouped extended weather
            // request sends gmt_offset; keep each key as written.
            locationObject.accumulate("gmtOffset", mFields.get(i).getGmtOffset());

            locationsArray.put(locationObject);
        }

        return locationsArray;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        //Null check service response:
        if (jsonObject == null) {
            mListener.onError(NO_WEATHER_INFO_ERROR);
            return;
        }

        try {
            //Response Code (should be == 200)
            int status = jsonObject.getInt("status");
            // Only the status key in the body decides success; the HTTP status line is never
            // consulted. On OK, current_weathers must be an array, and if it is missing the catch
            // reports NO_WEATHER_INFO_ERROR.
            if (status == WebServicesManager.OK) {

                //Get Current Weathers JSONArray:
                JSONArray currentWeathersJSONArray = jsonObject.getJSONArray("current_weathers");

                //Parse CurrentWeather objects to ArrayList<CurrentWeather>:
                ArrayList<CurrentWeather> currentWeathers = parseCurrentWeathers(currentWeathersJSONArray);

                mListener.onSuccess(currentWeathers);

            }
            else {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        } catch (JSONException e) {
            // Any JSON error, including one thrown inside parseCurrentWeathers, discards the whole
            // batch, so the listener never gets a partial list. Unlike the request failure path,
            // it is not logged.
            mListener.onError(NO_WEATHER_INFO_ERROR);
        }
    }

    /**
     * Builds one CurrentWeather per element in server order. Each is stamped with the device clock
     * when it is parsed, so updatedAt reflects when this device processed the reply, not a server
     * time.
     */
    private ArrayList<CurrentWeather> parseCurrentWeathers(JSONArray jsonArray) throws JSONException {
        ArrayList<CurrentWeather> currentWeathers = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            CurrentWeather currentWeather = new CurrentWeather(jsonArray.getJSONObject(i));
            currentWeather.setUpdatedAt(System.currentTimeMillis());
            currentWeathers.add(currentWeather);
        }

        return currentWeathers;
    }
}
