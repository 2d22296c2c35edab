/* Stand-in for the Mapbox gestures library's ShoveGestureDetector (the two-finger tilt gesture): only its on/off switch. */
package com.mapbox.android.gestures;

public class ShoveGestureDetector {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
