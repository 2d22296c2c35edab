/*
 * Logs named events to Firebase Analytics, packing each event's string parameters into a Bundle.
 */
package com.minerix.boosteragro.data;

import android.content.Context;
import android.os.Bundle;

import androidx.core.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class FirebaseTracker {

    private static FirebaseAnalytics mFirebaseAnalytics;

    private static FirebaseTracker mInstance;

    private FirebaseTracker(){ }

    public static FirebaseTracker getInstance(Context context){
        if (mInstance == null){
            mInstance = new FirebaseTracker();
        }
        // Refreshed on every getInstance call. The track methods depend on at least one earlier
        // getInstance(context) call, or this static field is still null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return mInstance;
    }

    public void trackEvent(String eventName, String key, String value){
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Pairs are put in list order, so when a key repeats, the last value wins.
     */
    public void trackEvents(String eventName, List<Pair<String, String>> pairs){
        Bundle bundle = new Bundle();
        for (Pair<String, String> pair: pairs){
            bundle.putString(pair.first, pair.second);
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

}
