/*
 * Loads the events records of one field and passes them to a listener as EventsRecord objects.
 * doInBackground posts only field_id, with no source or app_version keys, using an HTTP client
 * with connection and socket timeouts taken from WebServicesManager. It returns the parsed reply,
 * or null on any failure. onPostExecute runs on the main thread and checks the reply's status. It
 * converts the events_records array through getClimaticEventRecords and calls onSuccess, or
 * reports an error code.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.models.weather.EventsRecord;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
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
 * The URL constant already includes the AgroApi/ prefix, so doInBackground appends it directly to
 * SERVER_URL_BASE; adding the prefix again would double it.
 */
public class GetEventsRecordsService extends AsyncTask<String, String, JSONObject> {

    //Service constants:
    private static final String GET_RAINFALL_RECORDS_SERVICE_URL = "AgroApi/records/events/get";

    //Service attributes:
    private final String mFieldId;
    private final GetRainfallRecordsServiceListener mListener;

    /**
     * The listener is required, since onPostExecute calls it without a null check.
     */
    GetEventsRecordsService(String fieldId, GetRainfallRecordsServiceListener getRainfallRecordsServiceListener) {
        mFieldId = fieldId;

        mListener = getRainfallRecordsServiceListener;
    }

    public interface GetRainfallRecordsServiceListener {
        void onSuccess(ArrayList<EventsRecord> rainfallRecords);
        void onError(int error);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject response;

        try {
            //Create service request with headers:
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + GET_RAINFALL_RECORDS_SERVICE_URL);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Instantiate HttpClient:
            HttpParams httpParameters = new BasicHttpParams();
            // These bound both connecting and waiting for data. When either limit expires, execute
            // throws, the catch returns null and the listener gets CONNECTION_ERROR.
            HttpConnectionParams.setConnectionTimeout(httpParameters, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, WebServicesManager.socketTimeout);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            //Build parameters as JSONObject:
            JSONObject rootObject = new JSONObject();
            rootObject.accumulate("field_id", mFieldId);

            //Set parameters within the httpPost object:
            String json = rootObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);

            //Execute the httpClient to send the request and store the response:
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            response = new JSONObject(EntityUtils.toString(httpEntity));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return response;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if (jsonObject == null) {
            mListener.onError(WebServicesManager.CONNECTION_ERROR);
            return;
        }

        try {
            //Response Code (should be == 200)
            int status = jsonObject.getInt("status");
            // Success depends only on the status key in the body; the HTTP status line is never
            // read.
            if (status == WebServicesManager.OK) {

                //Get Events Record elements as JSONArray:
                JSONArray eventsRecordsJSONArray = jsonObject.getJSONArray("events_records");

                //Parse JSONArray to ArrayList<EventsRecord>:
                ArrayList<EventsRecord> eventsRecords = getClimaticEventRecords(eventsRecordsJSONArray);

                mListener.onSuccess(eventsRecords);

            }

            else {
                // Any status other than OK is reported as INTERNAL_SERVER_ERROR; the server's own
                // code is not passed on.
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }

        } catch (JSONException e) {
            // A missing status or events_records key, or a malformed element, is reported here as
            // CONNECTION_ERROR, the same code as a failed request. Any records parsed before the
            // error are dropped.
            mListener.onError(WebServicesManager.CONNECTION_ERROR);
        }
    }

    /**
     * Converts each element to an EventsRecord in server order. An empty array gives an empty
     * list, which still counts as success. The first element that is not a JSON object throws and
     * aborts the whole conversion.
     */
    private ArrayList<EventsRecord> getClimaticEventRecords(JSONArray jsonArray) throws JSONException {
        ArrayList<EventsRecord> climaticEventRecords = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            climaticEventRecords.add(new EventsRecord(jsonArray.getJSONObject(i)));
        }

        return climaticEventRecords;
    }
}
