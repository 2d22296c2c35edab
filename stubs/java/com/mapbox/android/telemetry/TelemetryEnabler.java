/* Stand-in for the Mapbox telemetry library's TelemetryEnabler: this stand-in sends nothing; it only keeps the state. */
package com.mapbox.android.telemetry;

public class TelemetryEnabler {
    public enum State {
        ENABLED, DISABLED
    }

    private static State sState = State.ENABLED;

    public static State updateTelemetryState(State telemetryState) {
        sState = telemetryState;
        return sState;
    }
}
