/*
 * Fetches green index images for one crop, optionally limited to one year-month, and passes them
 * to a listener as GreenIndexImage objects. doInBackground posts the crop id, the optional
 * year_month, the requested width and height, source and app version. It then returns the parsed
 * reply, or null on any failure. onPostExecute runs on the main thread, checks the reply's status
 * and converts the images array. It reports CONNECTION_ERROR for a null reply and
 * INTERNAL_SERVER_ERROR for a bad status or malformed JSON.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.crop.GreenIndexImage;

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

public class GetGreenIndexImagesService extends AsyncTask<String, String, JSONObject> {

    //Service constants:
    private static final String GET_GREEN_INDEX_IMAGES_URLS_REQUEST = "crops/greenIndex/get";

    //Service attributes:
    private final String mCropId, mYearMonth;
    /**
     * Sent unchanged as the width and height keys; their range is not checked here.
     */
    private final int mWidth, mHeight;
    private final GetGreenIndexImagesServiceListener mListener;

    /**
     * Public, unlike the package-private constructors of the other services here, so code outside
     * this package can create it. The listener is still required, because onPostExecute calls it
     * without a check.
     */
    public GetGreenIndexImagesService(String cropId, String yearMonth,
                                      int width, int height,
                                      GetGreenIndexImagesServiceListener getGreenIndexImagesServiceListener) {
        mCropId = cropId;
        mYearMonth = yearMonth;
        mWidth = width;
        mHeight = height;

        mListener = getGreenIndexImagesServiceListener;
    }

    public interface GetGreenIndexImagesServiceListener {
        void onSuccess(ArrayList<GreenIndexImage> greenIndexImages);
        void onError(int error);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject response;

        try {
            //Create service request with headers:
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "AgroApi/" + GET_GREEN_INDEX_IMAGES_URLS_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Instantiate HttpClient:
            HttpClient httpClient = new DefaultHttpClient();

            //Build parameters as JSONObject:
            JSONObject rootObject = new JSONObject();
            rootObject.accumulate("crop_id", mCropId);
            // yearMonth may be null, and then the body has no year_month key at all. When it is
            // set, its format is not checked and it goes out as given.
            if (mYearMonth != null) {
                rootObject.accumulate("year_month", mYearMonth);
            }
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
            // The body must parse as a JSON object; the HTTP status line is never read.
            response = new JSONObject(EntityUtils.toString(httpEntity));

        } catch (Exception e) {
            // Any failure while building, sending or parsing becomes null, which onPostExecute
            // reports as CONNECTION_ERROR.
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
            // Only the JSON status key decides success; any other value becomes
            // INTERNAL_SERVER_ERROR.
            if (status == WebServicesManager.OK) {

                //Get Images as JSONArray:
                JSONArray imagesURLsJSONArray = jsonObject.getJSONArray("images");

                //Parse JSONArray to ArrayList<GreenIndexImage>:
                ArrayList<GreenIndexImage> greenIndexImages = new ArrayList<>();
                // One GreenIndexImage per element in server order. An empty images array gives an
                // empty list passed to onSuccess.
                for (int i = 0; i < imagesURLsJSONArray.length(); i++) {
                    greenIndexImages.add(new GreenIndexImage(imagesURLsJSONArray.getJSONObject(i)));
                }

                mListener.onSuccess(greenIndexImages);
            }

            else {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        } catch (JSONException e) {
            // A missing status or images key, or an element that is not an object, lands here, so
            // no partial list reaches the listener.
            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }
}
