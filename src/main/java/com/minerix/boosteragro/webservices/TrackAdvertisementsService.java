/*
 * Reports advertisement trackings in two phases and tells a listener whether both succeeded.
 * First, doInBackground posts every Tracking with the user id to the server, using the connection
 * and socket timeouts set by WebServicesManager, and returns the parsed reply. Then, if the
 * reply's status is OK, onPostExecute starts a plain thread that sends a GET to each URL in the
 * reply's tracking_urls array. That thread calls onSuccess or onError itself. A null reply, a
 * non-OK status or a malformed reply ends in onError(INTERNAL_SERVER_ERROR) without any GET being
 * sent.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.advertising.Tracking;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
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

public class TrackAdvertisementsService extends AsyncTask<String, String, JSONObject> {

    private static final String TRACK_ADVERTISEMENTS_SERVICE_REQUEST = "advertisements/track";

    private final ArrayList<Tracking> mTrackings;
    private final String mUserId;
    private final TrackAdvertisementServiceListener mListener;

    /**
     * Package-private. The trackings list is read on the background thread, so it should stay
     * unchanged until the task has run.
     */
    TrackAdvertisementsService(ArrayList<Tracking> trackings, String userId, TrackAdvertisementServiceListener
        listener) {

        this.mTrackings = trackings;
        this.mUserId = userId;
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        try {

            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "service/" + TRACK_ADVERTISEMENTS_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            final HttpParams httpParams = new BasicHttpParams();
            // Allows up to 20000 ms to connect and 25000 ms between reads. Exceeding either ends
            // in onError(500).
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient client = new DefaultHttpClient(httpParams);

            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // Each Tracking is serialized with getJson into one element of the trackings array, in
            // list order.
            for (Tracking t : mTrackings) {

                jsonArray.put(t.getJson());
            }

            json.accumulate("trackings", jsonArray);
            json.accumulate("user_id", mUserId);
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String jsonString = json.toString();

            request.setEntity(new StringEntity(jsonString, "UTF-8"));
            HttpResponse response = client.execute(request);

            // A reply body that is not JSON throws here and is caught below, so the task returns
            // null.
            String raw = EntityUtils.toString(response.getEntity());
            json = new JSONObject(raw);
            return json;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(final JSONObject result) {
        super.onPostExecute(result);

        if (result == null) {

            // A null reply here is reported as INTERNAL_SERVER_ERROR, not the CONNECTION_ERROR the
            // other services in this package use.
            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            return;
        }

        try {

            int status = result.getInt("status");

            if (status == WebServicesManager.OK) {

                // onPostExecute runs on the main thread, where Android does not allow network
                // calls, so the GETs run on their own thread. The listener is therefore called
                // from this worker thread, not the UI thread.
                Thread trackingHttpThread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            JSONArray trackingUrls = result.getJSONArray("tracking_urls");

                            // Starts at OK and is overwritten by each non-OK response code. With
                            // codes 200, 404 and 503 the listener receives 503. With 503 and then
                            // 200 it still receives 503.
                            int errorStatusCode = WebServicesManager.OK;

                            // URLs are requested one after another. The first IOException stops
                            // the loop and reports 500.
                            for (int i = 0; i < trackingUrls.length(); i++) {

                                String trackUrl = trackingUrls.getString(i);
                                HttpGet request = new HttpGet(trackUrl);
                                // Each GET gets a new client without the timeout parameters used
                                // for the POST, so the library's default timeouts apply.
                                HttpClient client = new DefaultHttpClient();
                                HttpResponse response = client.execute(request);

                                // Only the status code of each response is read; shutting the
                                // client down releases its connection with the unread body.
                                int statusCode = response.getStatusLine().getStatusCode();
                                client.getConnectionManager().shutdown();
                                if (statusCode != WebServicesManager.OK) errorStatusCode = statusCode;
                            }

                            // Reports the last status code other than 200, when not every tracking
                            // call returned 200
                            if (errorStatusCode != WebServicesManager.OK) {

                                // An empty tracking_urls array reports success. For codes 200 and
                                // 404, 404 is passed as the error code.
                                mListener.onError(errorStatusCode);

                            } else {

                                mListener.onSuccess();
                            }

                        } catch (IOException e) {
                            // A failed tracking call, like a missing tracking_urls array, is
                            // reported as 500.
                            e.printStackTrace();
                            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                        }
                    }
                });

                trackingHttpThread.start();

            } else {

                // Every status other than OK, INACTIVE_USER included, becomes
                // INTERNAL_SERVER_ERROR, and no tracking URL is requested.
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }

        } catch (JSONException e) {

            e.printStackTrace();
            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
        }
    }

    public interface TrackAdvertisementServiceListener {
        void onSuccess();

        void onError(int errorCode);
    }
}
