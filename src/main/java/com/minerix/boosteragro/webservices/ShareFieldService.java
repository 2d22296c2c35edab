/*
 * Shares one field with a list of receivers through a JSON POST, then reports a per-receiver
 * result list to a listener. doInBackground sends the user, the field, one JSON object per
 * receiver and the client tags, and returns the parsed reply or null. On an OK status,
 * onPostExecute wraps each entry of results in a ShareFieldReceiverResult. It picks a
 * ShareFieldResponseType from the first entry and passes both to onSuccess. A null reply, any
 * other status or a malformed reply each lead to a single onError call instead.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.models.field.share.ShareFieldReceiver;
import com.minerix.boosteragro.models.field.share.ShareFieldReceiverResult;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFieldService extends AsyncTask<String, String, JSONObject> {

    private static final String SHARE_FIELD_SERVICE_REQUEST = "fields/share";

    private final String mUserId;
    private final String mFieldId;
    private final ArrayList<ShareFieldReceiver> mShareFieldReceivers;
    private final ShareFieldListener mListener;

    /**
     * Package-private. The receiver list is read later on the background thread, so it should not
     * change while the task runs.
     */
    ShareFieldService(String userId, String fieldId, ArrayList<ShareFieldReceiver> shareFieldReceivers,
                      ShareFieldListener listener) {

        this.mUserId = userId;
        this.mFieldId = fieldId;
        this.mShareFieldReceivers = shareFieldReceivers;
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        try {

            HttpPost request = new HttpPost(WebServicesManager.SERVER_URL_BASE + "service/" + SHARE_FIELD_SERVICE_REQUEST);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            HttpClient client = new DefaultHttpClient();

            JSONObject json = new JSONObject();
            json.accumulate("user_id", mUserId);
            json.accumulate("field_id", mFieldId);

            JSONArray jsonArray = new JSONArray();

            // Receivers are sent in list order, one array element each. An empty list sends an
            // empty receivers array.
            for (int i = 0; i < mShareFieldReceivers.size(); i++) {

                jsonArray.put(mShareFieldReceivers.get(i).getJsonObject());
            }

            json.accumulate("receivers", jsonArray);
            json.accumulate("source", "mobile");
            json.accumulate("app_version", BoosterAgro.getInstance().getAppVersion());
            String jsonString = json.toString();

            request.setEntity(new StringEntity(jsonString, "UTF-8"));
            HttpResponse response = client.execute(request);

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

        // The list is filled only on the OK path and reaches the listener only through onSuccess.
        ArrayList<ShareFieldReceiverResult> shareFieldReceiverResults = new ArrayList<ShareFieldReceiverResult>();

        try {

            int status = result.getInt("status");

            if (status == WebServicesManager.OK) {

                ShareFieldResponseType responseType = ShareFieldResponseType.SUCCESS;

                // A missing results key, or an entry the constructor rejects, throws
                // JSONException. Entries already parsed are then dropped and the listener gets
                // INTERNAL_SERVER_ERROR.
                JSONArray jsonArray = result.getJSONArray("results");

                for (int i = 0; i < jsonArray.length(); i++) {

                    shareFieldReceiverResults.add(new ShareFieldReceiverResult(jsonArray.getJSONObject(i)));
                }

                // The response type comes from the first result alone. With result codes [1, 2],
                // the listener gets USER_ALREADY_MEMBER even though the second receiver has code
                // 2. An empty results array keeps SUCCESS.
                if (shareFieldReceiverResults.size() > 0) {

                    int resultCode = shareFieldReceiverResults.get(0).getResultCode();

                    // Codes other than 1 and 2 leave the type at SUCCESS.
                    if (resultCode == 2) {

                        responseType = ShareFieldResponseType.USER_NOT_IN_DB;

                    } else if (resultCode == 1) {

                        responseType = ShareFieldResponseType.USER_ALREADY_MEMBER;
                    }
                }

                mListener.onSuccess(responseType, shareFieldReceiverResults);

            } else if (status == WebServicesManager.INACTIVE_USER) {

                mListener.onError(WebServicesManager.INACTIVE_USER);

            } else {

                // Statuses other than OK and INACTIVE_USER all map to INTERNAL_SERVER_ERROR.
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }

        } catch (JSONException e) {

            mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            e.printStackTrace();
        }
    }

    public interface ShareFieldListener {
        void onSuccess(ShareFieldResponseType responseType,
                       ArrayList<ShareFieldReceiverResult> shareFieldReceiverResults);

        void onError(int errorCode);
    }

    /**
     * The result onSuccess reports for the whole request. It is derived only from the first
     * receiver's result code.
     */
    public enum ShareFieldResponseType {

        SUCCESS, USER_NOT_IN_DB, USER_ALREADY_MEMBER
    }
}
