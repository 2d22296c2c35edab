/* Stand-in for the Mapbox gestures library's AndroidGesturesManager, reached by MapboxMap.getGesturesManager(). */
package com.mapbox.android.gestures;

public class AndroidGesturesManager {
    private final ShoveGestureDetector mShoveGestureDetector = new ShoveGestureDetector();

    public ShoveGestureDetector getShoveGestureDetector() {
        return mShoveGestureDetector;
    }
}
