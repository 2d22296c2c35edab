/* Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk) TransitionOptions: how long a property change animates, and
   after what delay, in milliseconds. */
package com.mapbox.mapboxsdk.style.layers;

public class TransitionOptions {
    private final long duration;
    private final long delay;

    public TransitionOptions(long duration, long delay) {
        this.duration = duration;
        this.delay = delay;
    }
}
