/* Stand-in for the Mapbox Maps SDK for Android (legacy com.mapbox.mapboxsdk, v7-v9) entry point, whose real renderer is
   native code. getInstance only keeps the access token. */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox sInstance;
    private final String mAccessToken;

    private Mapbox(String accessToken) {
        mAccessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (sInstance == null || (accessToken != null && !accessToken.equals(sInstance.mAccessToken))) {
            sInstance = new Mapbox(accessToken);
        }
        return sInstance;
    }

    public static String getAccessToken() {
        return sInstance == null ? null : sInstance.mAccessToken;
    }
}
