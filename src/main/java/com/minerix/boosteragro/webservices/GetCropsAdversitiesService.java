/*
 * Downloads the list of visible crop adversities with a GET request and hands it to the listener
 * together with the time it was received. doInBackground only fetches and parses the reply.
 * onPostExecute, on the main thread, converts each array entry into a CropAdversity and wraps the
 * list with System.currentTimeMillis() in a CropsAdversitiesMapData.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.models.crop.adversity.CropAdversity;
import com.minerix.boosteragro.models.crop.adversity.CropsAdversitiesMapData;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCropsAdversitiesService extends AsyncTask<String, String, JSONObject> {

    private static final String GET_CROPS_ADVERSITIES_SERVICE_REQUEST = "crops/adversities";

    private final GetCropsAdversitiesServiceListener mListener;

    GetCropsAdversitiesService(GetCropsAdversitiesServiceListener listener) {
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpClient client = new DefaultHttpClient();
            // visible=true is a fixed query parameter. The GET carries no body, so only the
            // Authorization header is added.
            HttpGet request = new HttpGet(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + GET_CROPS_ADVERSITIES_SERVICE_REQUEST + "?visible=true");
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
                    ArrayList<CropAdversity> cropsAdversities = new ArrayList<>();
                    JSONArray resultArray = result.getJSONArray("crops_adversities");
                    // Entries are converted in array order. An empty array still yields onSuccess
                    // with an empty list, while one malformed entry fails the whole result.
                    for (int i = 0; i < resultArray.length(); i++) {
                        CropAdversity cropAdversity = new CropAdversity(resultArray.getJSONObject(i));
                        cropsAdversities.add(cropAdversity);
                    }
                    // The timestamp is taken on the device when the list is built, in milliseconds
                    // since the epoch, not from the server.
                    mListener.onSuccess(new CropsAdversitiesMapData(cropsAdversities, System.currentTimeMillis()));
                } else {
                    // Any non-OK status is reported as INTERNAL_SERVER_ERROR, not as the server's
                    // code.
                    mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                }
            } catch (JSONException e) {
                // Parse errors here are reported without printing a stack trace.
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        }
    }

    public interface GetCropsAdversitiesServiceListener {
        void onSuccess(CropsAdversitiesMapData data);
        void onError(int cause);
    }
}
