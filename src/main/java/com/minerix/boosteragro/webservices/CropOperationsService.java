/*
 * Adds a crop to a field, or updates an existing crop, depending on the operation string, and
 * hands back the server's version of the crop. doInBackground picks the endpoint and the id key
 * from mOperation. It posts the crop's name id, planting date and lot as JSON and returns the
 * parsed reply, or null on failure. onPostExecute builds a Crop from the reply's crop object on an
 * OK status, and otherwise reports a cause code to the listener.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.models.crop.Lot;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CropOperationsService extends AsyncTask<String, String, JSONObject> {

    private static final String ADD_CROP_SERVICE_REQUEST = "crops/add";
    private static final String UPDATE_CROP_SERVICE_REQUEST = "crops/update";

    /**
     * Holds a field id when adding and a crop id when editing; the operation decides which JSON
     * key carries it.
     */
    private final String mId;
    private final int mNameId;
    /**
     * Sent to the server as the raw long the caller supplied, with no conversion.
     */
    private final long mPlantingDate;
    private final Lot mLot;
    private final String mOperation;
    private final CropOperationsServiceListener mListener;

    CropOperationsService(String id, int nameId, long plantingDate, Lot lot, String operation,
                                 CropOperationsServiceListener listener) {
        mId = id;
        mNameId = nameId;
        mPlantingDate = plantingDate;
        mLot = lot;
        mOperation = operation;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            // "EDIT" updates an existing crop, any other operation adds one
            String request;
            // A null mOperation throws NullPointerException here, and the catch below turns it
            // into a CONNECTION_ERROR report.
            if (mOperation.equals("EDIT")) {
                request = UPDATE_CROP_SERVICE_REQUEST;
            } else {
                request = ADD_CROP_SERVICE_REQUEST;
            }
            HttpPost post = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + request);
            post.addHeader("Content-Type", "application/json");
            post.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient client = new DefaultHttpClient(httpParams);
            JSONObject json = new JSONObject();
            // Example: operation "ADD" with id "f1" posts to crops/add with field_id "f1".
            // Operation "EDIT" with the same id posts to crops/update with crop_id "f1".
            if (mOperation.equals("ADD")) {
                json.accumulate("field_id", mId);
            } else {
                json.accumulate("crop_id", mId);
            }
            json.accumulate("name_id", mNameId);
            json.accumulate("planting_date", mPlantingDate);
            // The lot is nested as a single value under the lot key. mLot must be non-null,
            // otherwise this call throws and the task reports a connection error.
            json.accumulate("lot", mLot.getJson());
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String msg = json.toString();
            post.setEntity(new StringEntity(msg, "UTF-8"));
            HttpResponse response = client.execute(post);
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
                    // An OK reply must contain a crop object. If it is missing, getJSONObject
                    // throws and the listener gets INTERNAL_SERVER_ERROR instead of onSuccess.
                    mListener.onSuccess(new Crop(result.getJSONObject("crop")));
                } else {
                    // Other statuses are forwarded unchanged, so the listener sees the server's
                    // own code.
                    mListener.onError(status);
                }
            } catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    public interface CropOperationsServiceListener {
        void onSuccess(Crop crop);
        void onError(int cause);
    }
}
