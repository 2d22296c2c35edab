/* Stand-in for the Google Maps SDK (play-services-maps) MapFragment: a framework (android.app) fragment, used in layouts
   as <fragment android:name="com.google.android.gms.maps.MapFragment">. Its view is a plain View; it holds one
   GoogleMap and hands it to getMapAsync callbacks on the main thread, later, as the real map does once ready. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap mGoogleMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mGoogleMap));
    }
}
