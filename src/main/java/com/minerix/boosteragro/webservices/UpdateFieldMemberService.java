/*
 * Updates one field member's permissions on the server and gives the member record from the reply
 * to a listener. doInBackground posts the user, field, email and permissions from a
 * FieldMemberRequest, with the usual connection and socket timeouts, and returns the parsed reply
 * or null. On an OK status, onPostExecute builds a FieldMember from the reply's field_member
 * object and calls onSuccess. Otherwise it passes the server's status code on to onError
 * unchanged.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.field.share.FieldMember;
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

public class UpdateFieldMemberService extends AsyncTask<String, String, JSONObject> {

    private static final String UPDATE_FIELD_MEMBER_SERVICE_REQUEST = "fields/members/update";

    private final FieldMemberRequest mMemberRequest;
    private final UpdateFieldMemberServiceListener mListener;

    /**
     * Package-private, so only classes in this package create the task. The request is read only
     * inside doInBackground.
     */
    UpdateFieldMemberService(FieldMemberRequest memberRequest, UpdateFieldMemberServiceListener listener) {

        this.mMemberRequest = memberRequest;
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        try {

            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "service/" + UPDATE_FIELD_MEMBER_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpParams httpParameters = new BasicHttpParams();
            // A connection must open within 20 s. SO_TIMEOUT limits each wait for data to 25 s
            // rather than the whole exchange, so a reply that arrives slowly can take longer than
            // 45 s in total.
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, WebServicesManager.connectionTimeout);

            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, WebServicesManager.socketTimeout);

            HttpClient client = new DefaultHttpClient(httpParameters);

            // Every value comes from the request object; the member is identified by field_id plus
            // email.
            JSONObject json = new JSONObject();
            json.accumulate("user_id", mMemberRequest.getUserId());
            json.accumulate("field_id", mMemberRequest.getFieldId());
            json.accumulate("email", mMemberRequest.getEmail());
            json.accumulate("permissions", mMemberRequest.getPermissions());
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String jsonData = json.toString();

            request.setEntity(new StringEntity(jsonData, "UTF-8"));
            HttpResponse response = client.execute(request);

            // A non-JSON body throws here and is caught below, so the task returns null and the
            // listener sees CONNECTION_ERROR.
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

        if (result == null) {

            mListener.onError(WebServicesManager.CONNECTION_ERROR);
            return;
        }

        try {

            // A missing or non-integer status throws JSONException, which maps to
            // INTERNAL_SERVER_ERROR.
            int status = result.getInt("status");

            if (status == WebServicesManager.OK) {

                // All four member keys must be present, with permissions as an integer. If any is
                // missing, onSuccess is skipped and the listener gets INTERNAL_SERVER_ERROR.
                JSONObject fieldMemberObj = result.getJSONObject("field_member");
                String firstName = fieldMemberObj.getString("first_name");
                String lastName = fieldMemberObj.getString("last_name");
                String emailString = fieldMemberObj.getString("email");
                int permissions = fieldMemberObj.getInt("permissions");

                // The member is built only from the reply, so the listener sees the permissions
                // the server stored, not those in the request.
                FieldMember fieldMember = new FieldMember(firstName, lastName, emailString, permissions);
                mListener.onSuccess(fieldMember);

            } else {

                // Unlike the sharing and invitation services, any non-OK status is forwarded as
                // the server's raw code.
                mListener.onError(status);
            }

        } catch (JSONException e) {

            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Each run calls exactly one of these methods once, on the main thread.
     */
    public interface UpdateFieldMemberServiceListener {

        void onError(int errorCode);

        void onSuccess(FieldMember fieldMember);
    }
}
