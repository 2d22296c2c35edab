/*
 * Retrieves the crop names in the device's language with a GET request and returns them as a list
 * of CropName. The request URL carries the language and app version as query parameters.
 * doInBackground returns the parsed reply or null, and onPostExecute builds the list on an OK
 * status or reports an error cause.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.crop.CropName;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCropsNamesService extends AsyncTask<String, String, JSONObject> {

    private static final String GET_CROPS_NAMES_SERVICE_REQUEST = "crops/names/get";

    private final GetCropsNamesServicesListener mListener;

    GetCropsNamesService(GetCropsNamesServicesListener listener) {
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpClient client = new DefaultHttpClient();
            // Example: with the default locale set to Spanish, getLanguage returns "es" and the
            // URL ends with ?language=es&version= followed by the app version. Both values are
            // appended without URL encoding.
            HttpGet request = new HttpGet(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + GET_CROPS_NAMES_SERVICE_REQUEST
                    + "?language=" + Locale.getDefault().getLanguage()
                    + "&version=" + BoosterAgro.getInstance().getAppVersion());
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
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
                    ArrayList<CropName> cropsNames = new ArrayList<>();
                    // The list keeps the server's order, and an empty crops_names array gives
                    // onSuccess an empty list.
                    JSONArray resultArray = result.getJSONArray("crops_names");
                    for (int i = 0; i < resultArray.length(); i++) {
                        CropName cropName = new CropName(resultArray.getJSONObject(i));
                        cropsNames.add(cropName);
                    }
                    mListener.onSuccess(cropsNames);
                } else {
                    // Every non-OK status becomes INTERNAL_SERVER_ERROR, so the listener cannot
                    // see which code the server sent.
                    mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                }
            } catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Called on the main thread; onError receives CONNECTION_ERROR or INTERNAL_SERVER_ERROR only.
     */
    public interface GetCropsNamesServicesListener {
        void onSuccess(ArrayList<CropName> cropsNames);
        void onError(int cause);
    }
}
