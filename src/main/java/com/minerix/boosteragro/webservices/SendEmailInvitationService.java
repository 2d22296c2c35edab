/*
 * Sends a field-invitation request to the server as one JSON POST and reports the result to a
 * listener. doInBackground builds and runs the request off the main thread and returns the parsed
 * reply, or null on any failure. onPostExecute then turns that reply into exactly one onSuccess or
 * onError call. A null reply becomes CONNECTION_ERROR, and the reply's status chooses between
 * success, INACTIVE_USER and INTERNAL_SERVER_ERROR.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.field.share.SendInvitationRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailInvitationService extends AsyncTask<String, String, JSONObject> {

    private static final String SEND_INVITATION_SERVICE_REQUEST = "notifications/invitation/send";

    private final SendInvitationRequest mSendInvitationRequest;
    private final SendEmailInvitationListener mListener;

    /**
     * Package-private, so only classes in this package create the task, and the request and
     * listener stay fixed for its single run.
     */
    SendEmailInvitationService(SendInvitationRequest request, SendEmailInvitationListener listener) {

        this.mSendInvitationRequest = request;
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        try {

            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "service/" + SEND_INVITATION_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpClient client = new DefaultHttpClient();

            // The payload starts from the request's own JSON object. If that object already holds
            // source or app_version, accumulate turns the key into an array instead of replacing
            // it.
            JSONObject json = mSendInvitationRequest.getJsonObject();
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String jsonString = json.toString();

            request.setEntity(new StringEntity(jsonString, "UTF-8"));
            HttpResponse response = client.execute(request);

            // A body that is not valid JSON throws here and is caught below, so it reaches the
            // listener as CONNECTION_ERROR rather than as a server error.
            String raw = EntityUtils.toString(response.getEntity());
            json = new JSONObject(raw);
            return json;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // doInBackground returns null for every exception it catches: network failure, an
        // unreadable body or a JSON build error.
        if (result == null) {

            mListener.onError(WebServicesManager.CONNECTION_ERROR);
            return;
        }

        try {

            // A reply with no integer status throws JSONException, which is reported as
            // INTERNAL_SERVER_ERROR.
            int status = result.getInt("status");

            if (status == WebServicesManager.OK) {

                mListener.onSuccess();

            } else if (status == WebServicesManager.INACTIVE_USER) {

                mListener.onError(WebServicesManager.INACTIVE_USER);

            } else {

                // Any other status, known or not, collapses to INTERNAL_SERVER_ERROR, so the
                // listener never receives the server's own code.
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }

        } catch (JSONException e) {

            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }

    public interface SendEmailInvitationListener {
        void onSuccess();

        void onError(int errorCode);
    }
}
