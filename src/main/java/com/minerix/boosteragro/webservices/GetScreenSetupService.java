/*
 * Fetches the setup for a named screen in a given language and delivers it as a ScreenSetup. The
 * screen and language are fixed at construction and added as query parameters to an authenticated
 * GET, which doInBackground runs off the main thread. onPostExecute receives the parsed body, or
 * null after any failure, and calls the listener. It reports CONNECTION_ERROR for null,
 * INTERNAL_SERVER_ERROR for a non-OK status or a malformed body, and success with the
 * "screen_setup" object otherwise.
 */
package com.minerix.boosteragro.webservices;

import android.os.AsyncTask;

import com.minerix.boosteragro.models.screen.ScreenSetup;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to get the screen setup
 */
public class GetScreenSetupService extends AsyncTask<String, String, JSONObject> {

    //Request
    private static final String GET_SCREEN_SETUP_SERVICE_REQUEST = "screens/setups";

    //Job
    private final String mScreen;
    private final String mLanguage;
    private final GetScreenSetupServiceListener mListener;

    GetScreenSetupService(String screen, String language, GetScreenSetupServiceListener listener) {
        mScreen = screen;
        mLanguage = language;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject jsonResponse = null;

        try {
            //Build request
            HttpClient httpClient = new DefaultHttpClient();
            // For screen "home" and language "en", the URL ends in
            // "FarmApp/screens/setups?screen=home&language=en".
            HttpGet httpGet = new HttpGet(WebServicesManager.SERVER_URL_BASE + "FarmApp/" + GET_SCREEN_SETUP_SERVICE_REQUEST + "?" + "screen" + "=" + mScreen + "&" + "language" + "=" + mLanguage);
            httpGet.addHeader("Authorization", "Basic " + WebServicesManager.AUTH);

            //Make request
            HttpResponse httpResponse = httpClient.execute(httpGet);

            //Parse response
            String stringResponse = EntityUtils.toString(httpResponse.getEntity());
            jsonResponse = new JSONObject(stringResponse);

        }
        catch (Exception e) {
            // Printing and swallowing the exception leaves jsonResponse null, so onPostExecute
            // cannot tell a network failure from a body that is not JSON.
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
                    // If "screen_setup" is missing or is not an object, JSONException is thrown
                    // and handled by the catch below, so onSuccess is reached only with a parsed
                    // setup.
                    JSONObject screenSetupJson = jsonResponse.getJSONObject("screen_setup");
                    mListener.onSuccess(new ScreenSetup(screenSetupJson));
                }
                else {
                    mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
                }
            }
            catch (JSONException e) {
                mListener.onError(WebServicesManager.INTERNAL_SERVER_ERROR);
            }
        }
    }

    //Callbacks for the request result
    public interface GetScreenSetupServiceListener {
        void onSuccess(ScreenSetup screenSetup);
        void onError(int errorCode);
    }
}
