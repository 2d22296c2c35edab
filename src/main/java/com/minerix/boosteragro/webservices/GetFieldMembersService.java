/*
 * Fetches the members of one field and reports them to a listener as FieldMember objects.
 * doInBackground posts the field id with source and app version through a client that uses
 * WebServicesManager timeouts. It returns the parsed reply, or null on any failure. onPostExecute
 * runs on the main thread and, on an OK status, converts the field_members array. On any other
 * status it forwards the server's status value itself as the error code, whereas the other
 * requests here map a bad status to a shared constant.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.field.share.FieldMember;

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

public class GetFieldMembersService extends AsyncTask<String, String, JSONObject> {

    //Service constants:
    private static final String GET_FIELD_MEMBERS_SERVICE_REQUEST = "fields/members/get";

    //Service attributes:
    private final String mFieldId;
    private final GetFieldMembersServiceListener mListener;

    /**
     * The listener is required, since onPostExecute calls it without a null check. Each instance
     * can be executed only once.
     */
    GetFieldMembersService(String fieldId, GetFieldMembersServiceListener getFieldMembersServiceListener) {
        mFieldId = fieldId;

        mListener = getFieldMembersServiceListener;
    }

    public interface GetFieldMembersServiceListener {
        void onSuccess(ArrayList<FieldMember> fieldMembers);
        void onError(int error);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject response;

        try {
            //Create service request with headers:
            HttpPost httpPost = new HttpPost(WebServicesManager.SERVER_URL_BASE + "AgroApi/" + GET_FIELD_MEMBERS_SERVICE_REQUEST);
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Instantiate HttpClient:
            HttpParams httpParameters = new BasicHttpParams();
            // When the connection or socket timeout expires, execute throws, so the result is null
            // and the listener gets CONNECTION_ERROR.
            HttpConnectionParams.setConnectionTimeout(httpParameters, WebServicesManager.connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, WebServicesManager.socketTimeout);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            //Build parameters as JSONObject:
            JSONObject rootObject = new JSONObject();
            rootObject.accumulate("field_id", mFieldId);
            rootObject.accumulate("source", "mobile");
            rootObject.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());

            //Set parameters within the httpPost object:
            String json = rootObject.toString();
            StringEntity se = new StringEntity(json, "UTF-8");
            httpPost.setEntity(se);

            //Execute the httpClient to send the request and store the response:
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            // The body must parse as a JSON object. The HTTP status line is ignored, so only the
            // JSON status key is checked later.
            response = new JSONObject(EntityUtils.toString(httpEntity));

        } catch (Exception e) {
            // Every failure on this path, network or parsing, collapses to null.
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

        // Filled only inside the OK branch and handed over only after every element has parsed.
        ArrayList<FieldMember> partners = new ArrayList<>();
        try {

            //Response Code (should be == 200)
            int status = jsonObject.getInt("status");
            if (status == WebServicesManager.OK) {

                //Get Field Members as JSONArray:
                JSONArray partnersJSONArray = jsonObject.getJSONArray("field_members");

                //Parse JSONArray to ArrayList<FieldMember>:
                for (int i = 0; i < partnersJSONArray.length(); i++) {
                    // Each element must be a JSON object, and one bad element sends the whole call
                    // to the catch.
                    partners.add(new FieldMember(partnersJSONArray.getJSONObject(i)));
                }

                mListener.onSuccess(partners);

            }

            else {
                // The raw status is passed on, e.g. a reply with status 404 reaches onError(404),
                // so listeners must handle arbitrary server codes as well as the
                // WebServicesManager constants.
                mListener.onError(status);
            }

        } catch (JSONException e) {
            // Malformed JSON, including a missing status or field_members key, is reported as
            // INTERNAL_SERVER_ERROR.
            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }
}
