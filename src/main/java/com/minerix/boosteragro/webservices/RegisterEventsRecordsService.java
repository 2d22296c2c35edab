/*
 * Uploads a batch of events records for one field and reports only success or failure. Each
 * EventsRecord supplies its own JSON through getJson. These are gathered into one "events_records"
 * array, sent in a single POST beside the field id, source tag and app version. doInBackground
 * runs the request off the main thread under WebServicesManager's timeouts and returns the parsed
 * reply or null. In onPostExecute, a null reply and one without an integer "status" both become
 * CONNECTION_ERROR, while any non-OK status becomes INTERNAL_SERVER_ERROR.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.weather.EventsRecord;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to store events records to the server
 */
public class RegisterEventsRecordsService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String REGISTER_EVENTS_RECORD_SERVICE_REQUEST = "records/events/register";

    //Job
    private final String mFieldId;
    private final ArrayList<EventsRecord> mEventsRecords;
    private final RegisterEventsRecordsServiceListener mListener;

    /**
     * The list is stored by reference and read later in doInBackground on a background thread.
     * Changing it from the caller while the task runs would change or break what gets sent.
     */
    RegisterEventsRecordsService(String fieldId, ArrayList<EventsRecord> eventsRecords, RegisterEventsRecordsServiceListener listener) {
        mFieldId = fieldId;
        mEventsRecords = eventsRecords;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {
            //Build request
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FarmApp/" + REGISTER_EVENTS_RECORD_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpParams httpParams = new BasicHttpParams(); //Connection will automatically timeout in 20 seconds if it's not successful
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient httpClient = new DefaultHttpClient(httpParams);

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("field_id", mFieldId);
            JSONArray jsonArray = new JSONArray();

            // Records are added in list order. An empty list sends an empty array, and the request
            // is still made.
            for (int i=0; i<mEventsRecords.size(); i++) {
                // If getJson throws, the catch below swallows the exception, no request is sent,
                // and the listener gets CONNECTION_ERROR.
                jsonArray.put(mEventsRecords.get(i).getJson());
            }
            jsonObject.accumulate("events_records", jsonArray);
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
                    mListener.onSuccess();
                }
                else {
                    // The server's own status value is not passed on; every non-OK reply collapses
                    // into INTERNAL_SERVER_ERROR.
                    mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                }
            }
            catch (JSONException e) {
                // A reply without an integer "status" is reported as CONNECTION_ERROR here, the
                // same code as a failed request.
                mListener.onError(WebServicesManager.CONNECTION_ERROR);
            }
        }
    }

    //Callbacks for the request result
    public interface RegisterEventsRecordsServiceListener {
        void onSuccess();
        void onError(int errorCode);
    }
}
