/*
 * Fetches the labors the server offers for one language and hands them to a listener as a list of
 * Labor objects. doInBackground runs an authenticated GET off the main thread and returns the
 * parsed JSON body, or null if anything fails. onPostExecute then runs on the main thread, checks
 * the "status" field, and either builds the list or reports an error code. The language and
 * listener are fixed at construction, and as an AsyncTask each instance runs once.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.models.market.Labor;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to get the available labors
 */
public class GetLaborsService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String GET_LABORS_SERVICE_REQUEST = "orders/labors";

    //Job
    private final String mLanguage;
    private final GetLaborsServiceListener mListener;

    /**
     * Package-private, so instances can only be created from inside the webservices package.
     */
    GetLaborsService(String language, GetLaborsServiceListener listener) {
        mLanguage = language;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {

            //Build request
            HttpClient httpClient = new DefaultHttpClient();
            // For language "es" the URL ends in "FarmApp/orders/labors?language=es"; the params
            // passed to execute are not used.
            HttpGet httpGet = new HttpGet(WebServicesManager.SERVER_URL_BASE + "FarmApp/" + GET_LABORS_SERVICE_REQUEST + "?language=" + mLanguage);
            httpGet.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Make request
            HttpResponse httpResponse = httpClient.execute(httpGet);

            //Parse response
            String stringResponse = EntityUtils.toString(httpResponse.getEntity());
            jsonResponse = new JSONObject(stringResponse);
        }
        catch (Exception e) {
            // Any failure here leaves jsonResponse null, whether it is a network error, a missing
            // entity or a body that is not a JSON object; onPostExecute reports that as
            // CONNECTION_ERROR.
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
                // Any status other than OK is reported as INTERNAL_SERVER_ERROR, so the server's
                // own status value is not passed on.
                if (status == WebServicesManager.OK) {

                    JSONArray laborsJsonArray = jsonResponse.getJSONArray("labors");
                    ArrayList<Labor> laborsArray = new ArrayList<>();
                    // The server's array order is kept, and an empty "labors" array gives
                    // onSuccess an empty list. If one element fails to parse, the whole result
                    // becomes INTERNAL_SERVER_ERROR, so onSuccess never receives a partial list.
                    for (int i=0; i<laborsJsonArray.length(); i++) {
                        laborsArray.add(new Labor(laborsJsonArray.getJSONObject(i)));
                    }
                    mListener.onSuccess(laborsArray);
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
    public interface GetLaborsServiceListener {
        void onSuccess(ArrayList<Labor> laborsArrayList);
        void onError(int status);
    }
}
