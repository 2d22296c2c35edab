/*
 * Removes a member from a shared field through a background POST that identifies the member by
 * email. A FieldMemberRequest supplies the user id, field id and email that doInBackground puts
 * into the JSON body. The parsed reply, or null on failure, goes to onPostExecute, which calls
 * onSuccess for an OK status and onError otherwise.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.field.share.FieldMemberRequest;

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

public class DeleteFieldMemberService extends AsyncTask<String, String, JSONObject> {

    private static final String DELETE_FIELD_MEMBER_SERVICE_REQUEST = "fields/members/delete";

    /**
     * Its getters are called from the worker thread inside doInBackground, not on the main thread.
     */
    private final FieldMemberRequest mMemberRequest;
    private final DeleteFieldMemberServiceListener mListener;

    DeleteFieldMemberService(FieldMemberRequest memberRequest, DeleteFieldMemberServiceListener listener) {
        mMemberRequest = memberRequest;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "FieldApi/" + DELETE_FIELD_MEMBER_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);
            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, WebServicesManager.socketTimeout);
            HttpClient client = new DefaultHttpClient(httpParams);
            JSONObject json = new JSONObject();
            // A null request throws here and is reported as a connection error.
            json.accumulate("user_id", mMemberRequest.getUserId());
            json.accumulate("field_id", mMemberRequest.getFieldId());
            json.accumulate("email", mMemberRequest.getEmail());
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String msg = json.toString();
            // Encoding as UTF-8 keeps non-ASCII characters in the email intact in the request
            // body.
            request.setEntity(new StringEntity(msg, "UTF-8"));
            HttpResponse response = client.execute(request);
            String result = EntityUtils.toString(response.getEntity());
            // An HTML error page or an empty body fails this parse, so the caller sees
            // CONNECTION_ERROR rather than a server code.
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
                    mListener.onSuccess();
                } else {
                    // Non-OK statuses are passed straight through, so the listener has to handle
                    // whatever codes the server sends.
                    mListener.onError(status);
                }
            } catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback runs on the main thread once the task finishes, so UI updates can be made in it
     * directly.
     */
    public interface DeleteFieldMemberServiceListener {
        void onSuccess();
        void onError(int cause);
    }
}
