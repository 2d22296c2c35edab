/*
 * Fetches the crops of one field from the server as an Android AsyncTask and hands them to a
 * listener. doInBackground runs off the main thread. It posts a JSON body with the field id,
 * device language and requested width and height, and returns the parsed reply, or null on any
 * failure. onPostExecute then runs on the main thread and checks the status key inside the reply.
 * It turns the crops array into Crop objects for onSuccess, or reports an error code through
 * onError. The varargs given to execute are ignored, because all input comes from the constructor.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.crop.Crop;

import java.util.ArrayList;
import java.util.Locale;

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

public class GetCropsService extends AsyncTask<String, String, JSONObject> {

    //Service constants:
    private static final String GET_CROPS_SERVICE_REQUEST = "crops/get";

    //Service attributes:
    private final String mFieldId;
    /**
     * Sent unchanged as the width and height keys of the request; nothing here checks their range.
     */
    private final int mWidth, mHeight;
    private final GetCropsServiceListener mListener;

    /**
     * Package-private, so instances are created from this package. The listener must not be null,
     * because onPostExecute calls it without a check. As an AsyncTask, each instance can be
     * executed only once.
     */
    GetCropsService(String fieldId, int width, int height, GetCropsServiceListener getCropsServiceListener) {
        mFieldId = fieldId;
        mWidth = width;
        mHeight = height;

        mListener = getCropsServiceListener;
    }

    public interface GetCropsServiceListener {
        void onSuccess(ArrayList<Crop> crops);
        void onError(int error);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject response;

        try {
            //Create service request with headers:
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "AgroApi/" + GET_CROPS_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            // AUTH is appended as is after the Basic scheme, so it must already be in the encoded
            // form that scheme expects.
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Instantiate HttpClient:
            HttpClient httpClient = new DefaultHttpClient();

            //Build parameters as JSONObject:
            JSONObject rootObject = new JSONObject();
            rootObject.accumulate("field_id", mFieldId);
            // The language code of the device's default locale, e.g. "es" on a device set to
            // Spanish.
            rootObject.accumulate("language", Locale.getDefault().getLanguage());
            rootObject.accumulate("width", mWidth);
            rootObject.accumulate("height", mHeight);

            rootObject.accumulate("source", "mobile");
            rootObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());

            //Set parameters within the httpPost object:
            String json = rootObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);

            //Execute the httpClient to send the request and store the response:
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            // The whole body is read as one string and must be a JSON object. The HTTP status line
            // is never read, so a reply body that is not JSON ends in the catch below.
            response = new JSONObject(EntityUtils.toString(httpEntity));

        } catch (Exception e) {
            // Any failure, from building the body to network or parse errors, becomes null, which
            // onPostExecute reports as CONNECTION_ERROR.
            e.printStackTrace();
            return null;
        }

        return response;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        //Null check service response:
        if (jsonObject == null) {
            mListener.onError(WebServicesManager.CONNECTION_ERROR);
            return;
        }

        try {
            //Response Code (should be == 200)
            int status = jsonObject.getInt("status");
            // Only the status key in the body decides success. Any other value, e.g. a status of
            // 500, reaches onError as INTERNAL_SERVER_ERROR rather than as the server's own code.
            if (status == WebServicesManager.OK) {
                //Get Crops JSONArray:
                JSONArray cropsJSONArray = jsonObject.getJSONArray("crops");

                ArrayList<Crop> crops = new ArrayList<>();
                // Crops keep the server's array order. An empty array gives an empty list passed
                // to onSuccess, not an error.
                for (int i = 0; i < cropsJSONArray.length(); i++) {
                    crops.add(new Crop(cropsJSONArray.getJSONObject(i)));
                }

                mListener.onSuccess(crops);
            }
            else {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        } catch (JSONException e) {
            // A missing status or crops key, or an array element that is not an object, lands
            // here, so the listener never receives a partial list.
            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }
}
