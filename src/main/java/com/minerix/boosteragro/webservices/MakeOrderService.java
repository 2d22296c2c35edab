/*
 * Places a marketplace order of one labor for one user and reports only whether the server
 * accepted it. The user id, labor code, source tag and app version go in a JSON POST to
 * FarmApp/orders. The client is limited by WebServicesManager's timeouts and runs in
 * doInBackground off the main thread. onPostExecute gets the parsed reply or null. It calls
 * onSuccess with no data for an OK status, or onError with CONNECTION_ERROR, the server's status,
 * or INTERNAL_SERVER_ERROR when the reply has no integer "status".
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;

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

/**
 * Service to make a new order from the marketplace
 */
public class MakeOrderService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String MAKE_ORDER_SERVICE_REQUEST = "orders";

    //Job
    private final String mUserId;
    private final String mLaborCode;
    private final MakeOrderServiceListener mListener;

    /**
     * The ids are fixed for this task; since an AsyncTask runs once, each new order needs a new
     * instance.
     */
    MakeOrderService(String userId, String laborCode, MakeOrderServiceListener listener) {
        mUserId = userId;
        mLaborCode = laborCode;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {
            //Build request
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FarmApp/" + MAKE_ORDER_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpParams httpParams = new BasicHttpParams(); //Connection will automatically timeout in 20 seconds if it's not successful
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            // With these timeouts set, a stalled connect or read throws, which the catch turns
            // into a null result and then CONNECTION_ERROR.
            HttpClient httpClient = new DefaultHttpClient(httpParams);

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("user_id", mUserId);
            jsonObject.accumulate("labor_code", mLaborCode);
            jsonObject.accumulate("source", "mobile");
            jsonObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String stringJson = jsonObject.toString();
            httpPost.setEntity(new StringEntity(stringJson, "UTF-8"));

            //Make request
            HttpResponse httpResponse = httpClient.execute(httpPost);

            //Parse response
            String stringResponse = EntityUtils.toString(httpResponse.getEntity());
            jsonResponse = new JSONObject(stringResponse);
        }
        catch (Exception e) {
            // The listener sees the same CONNECTION_ERROR whether the failure happened before or
            // after the server received the request, for example when only the reply parsing
            // failed.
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
                    // Nothing in the reply beyond "status" is read, so any details the server
                    // returns are dropped.
                    mListener.onSuccess();
                }
                else {
                    // The server's own non-OK status is passed through unchanged.
                    mListener.onError(status);
                }
            }
            catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    //Callbacks for the request result
    public interface MakeOrderServiceListener {
        void onSuccess();
        void onError(int errorCode);
    }
}
