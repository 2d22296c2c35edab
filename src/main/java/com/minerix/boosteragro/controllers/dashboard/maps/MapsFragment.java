/*
 * Hosts a Mapbox satellite map under a tab pager with a rainfall map page and, when the user's
 * plan allows, a radar map page before it. onAttach reads the plan decision and the stored fields,
 * onViewCreated builds the pager and starts loading the map, and the map callback hands the map
 * and style to the child pages, draws a marker per field and moves the camera. The selected tab
 * index is shared by the page listener, the map click listener and loadMapData; it decides which
 * child's layers show and which screen-view event is tracked. Loaded flags keep each child's first
 * data load to once per fragment instance.
 */
package com.minerix.boosteragro.controllers.dashboard.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.BaseFragmentPagerAdapter;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.data.UserPlanManager;
import com.minerix.boosteragro.models.field.Field;
import com.mapbox.android.telemetry.TelemetryEnabler;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MapsFragment extends Fragment {

    /**
     * Zoom bounds set once the map is ready; the starting camera zoom of 2.5 falls inside them.
     */
    private static final double MAPS_MIN_ZOOM = 0.0;
    private static final double MAPS_MAX_ZOOM = 9.6;

    /**
     * Screen names sent as the screen_name property of every screen_view event tracked here.
     */
    private static final String RADAR_MAP = "Radar Map";
    private static final String RAINFALL_MAP = "Rainfall Map";

    private static final String USER_ID = "user_id";
    /**
     * Style loaded when the map is ready; the children receive the map or style only after this
     * style has finished loading.
     */
    private static final String SATELLITE_MAP_STYLE = "mapbox://styles/mapbox/satellite-streets-v11";
    private static final String FIREBASE_SCREEN_VIEW_EVENT = "screen_view";
    private static final String FIREBASE_SCREEN_NAME_PROPERTY = "screen_name";

    private MapView mMap;
    private MapboxMap mMapboxMap;
    private Context mContext;
    private SmartTabLayout mMapSelector;

    /**
     * Selected pager page. With the radar page, 0 is radar and 1 is rainfall; without it, only
     * page 0 (rainfall) exists.
     */
    private int mSelectedTab = 0;
    /**
     * Set before a child's first data load starts, so later calls refresh or only track instead of
     * loading again.
     */
    private boolean mRadarMapFragmentLoaded = false;
    private boolean mRainfallMapFragmentLoaded = false;
    /**
     * Decided once in onAttach from the user's plan; it fixes the page layout, every tab branch
     * and which child is expected to exist.
     */
    private boolean mMustShowRadarMap = false;
    /**
     * Cleared in onDestroyView, because a new view brings a new map that needs its own click
     * listener.
     */
    private boolean mOnMapClickListenerSet = false;
    /**
     * Listener last registered with the network provider, kept so it can be unregistered later.
     */
    private LocationListener mLocationListener;

    private ViewPager mViewPager;

    private LocalDataManager mLocalDataManager;
    private FirebaseTracker mFirebaseTracker;
    private ArrayList<Field> mFields;
    private RainfallMapFragment mRainfallMapFragment;
    private RadarMapFragment mRadarMapFragment;

    /**
     * The rainfall child is created here, before any view, because every layout uses it; the radar
     * child is created only in setupMapSelector when the plan allows it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mLocalDataManager = LocalDataManager.getInstance();

        mRainfallMapFragment = new RainfallMapFragment();
        // Both the plan check and the field list are keyed by the stored user id.
        mMustShowRadarMap = UserPlanManager.getInstance().mustShowRadarMap(mLocalDataManager.getUserDataParam(USER_ID, mContext), mContext);

        mFirebaseTracker = FirebaseTracker.getInstance(mContext);
        mFields = mLocalDataManager.getFields(mLocalDataManager.getUserDataParam(USER_ID, mContext));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maps_fragment, container, false);

        mMapSelector = view.findViewById(R.id.MF_map_selector);
        mViewPager = view.findViewById(R.id.MF_pager);
        mMap = view.findViewById(R.id.MF_map);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMapSelector();
        // MapView must receive onCreate before getMapAsync; the radar child already exists by
        // then, since setupMapSelector runs first.
        mMap.onCreate(savedInstanceState);
        getMapAsync();
    }

    public boolean mustShowRadarMap() {
        return mMustShowRadarMap;
    }

    /**
     * Builds the pages. With radar the pager gets [radar, rainfall] titled satellite and rainfall
     * tabs; without radar it gets [rainfall] with the rainfall title.
     */
    private void setupMapSelector() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        // Titles for both pages are added here, but only the radar page is added to fragments; the
        // shared rainfall page is appended below for either layout.
        if (mMustShowRadarMap) {
            fragments.add(mRadarMapFragment = new RadarMapFragment());
            titles.add(getString(R.string.satellite_map_tab_text));
            titles.add(getString(R.string.rainfall_map_tab_text));
        } else
            titles.add(getString(R.string.rainfall_map_title));

        fragments.add(mRainfallMapFragment);

        // An offscreen limit equal to the page count keeps every child alive, so their layers and
        // loaded data survive tab switches.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments, titles));
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mMapSelector.setViewPager(mViewPager);

        // Paints the initial tab colors for page 0 without counting a user tab click; on the radar
        // layout, case 0 still tracks a radar view.
        switchBetweenTabs(false);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // The index is stored before switchBetweenTabs reads it.
            mSelectedTab = page;
            switchBetweenTabs(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void getMapAsync() {
        // Telemetry is turned off on every map callback. Setup is skipped if the fragment was
        // detached before the map became ready.
        mMap.getMapAsync(mapboxMap -> {
            TelemetryEnabler.updateTelemetryState(TelemetryEnabler.State.DISABLED);
            if (isAdded()) {
                this.mMapboxMap = mapboxMap;

                this.mMapboxMap.setStyle(SATELLITE_MAP_STYLE, style -> {
                    mRainfallMapFragment.setMapboxMap(mMapboxMap);
                    if (mMustShowRadarMap)
                        mRadarMapFragment.setMapStyle(style);
                });
                this.mMapboxMap.setMinZoomPreference(MAPS_MIN_ZOOM);
                this.mMapboxMap.setMaxZoomPreference(MAPS_MAX_ZOOM);
                this.mMapboxMap.getGesturesManager().getShoveGestureDetector().setEnabled(false);
                // Markers and the camera are set right away, without waiting for the style to
                // load.
                setupMarkersAndZoom();
            }
        });
    }

    /**
     * Does nothing until the map is ready or while detached; a null list reloads fields from local
     * storage. Markers are redrawn only when the count differs or a field changed. For example, 3
     * markers and 4 fields redraw without comparing, while 3 and 3 with one rename redraw after
     * the comparison.
     */
    public void setupNewMarkers(ArrayList<Field> newFields) {
        if (isAdded() && mMapboxMap != null) {
            if (newFields == null)
                newFields = mLocalDataManager.getFields(mLocalDataManager.getUserDataParam(USER_ID, mContext));

            if ((mMapboxMap.getMarkers().size() != newFields.size()) || haveAnyFieldChanged(newFields)) {
                mFields = newFields;
                removeMarkers();
                setupMarkersAndZoom();
            }
        }
    }

    /**
     * Compares the lists position by position over the old list, so the same fields in a new order
     * count as changed; coordinates are compared with exact equality.
     */
    private boolean haveAnyFieldChanged(ArrayList<Field> newFields) {
        boolean changed = false;

        for (int i = 0; i < mFields.size(); i++) {
            Field oldField = mFields.get(i);
            Field newField = newFields.get(i);

            if (!oldField.getName().equals(newField.getName()) || oldField.getLatitude() != newField.getLatitude() || oldField.getLongitude() != newField.getLongitude()) {
                changed = true;
                break;
            }
        }

        return changed;
    }

    private void removeMarkers() {
        // The marker list is read once; each entry in it is then removed from the map.
        List<Marker> markers = mMapboxMap.getMarkers();
        for (int i = 0; i < markers.size(); i++)
            mMapboxMap.removeMarker(markers.get(i));
    }

    private void setupMarkersAndZoom() {
        // Fallback camera target when neither the phone location nor any field is available
        LatLng latLng = new LatLng(-31.125848, -61.826873);

        // Camera target priority: last known phone location, else the first field, else the
        // fallback above.
        Location actualPhoneLocation = getActualPhoneLocation();

        if (actualPhoneLocation != null)
            latLng = new LatLng(actualPhoneLocation.getLatitude(), actualPhoneLocation.getLongitude());
        else {
            if (!mFields.isEmpty())
                latLng = new LatLng(mFields.get(0).getLatitude(), mFields.get(0).getLongitude());
        }

        if (!mFields.isEmpty()) {
            for (Field field : mFields)
                mMapboxMap.addMarker(new MarkerOptions().setPosition(new LatLng(field.getLatitude(), field.getLongitude())).setTitle(field.getName()));
        }

        // Zoom 2.5 over a 2600 ms animation; markers were already added, so they are visible as
        // the camera moves.
        CameraPosition position = new CameraPosition.Builder().zoom(2.5).target(latLng).build();
        mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2600);
    }

    private Location getActualPhoneLocation() {
        Location actualLocation;

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Either fine or coarse permission is enough to continue; with neither, no listener is
        // registered and null is returned.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;

        if (locationManager != null) {
            // Asks the network provider for updates with no time or distance threshold. The
            // listener ignores them, and the result below is only the last known network fix,
            // which may be null. The listener of an earlier call is removed first, and the last
            // one when the view is destroyed.
            if (mLocationListener != null)
                locationManager.removeUpdates(mLocationListener);
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, mLocationListener);
            actualLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {
            actualLocation = null;
        }

        return actualLocation;
    }

    /**
     * Without radar, the rainfall data loads once and a rainfall view is tracked on every call.
     * With radar, the first call loads radar data; later calls refresh radar on tab 0 or only
     * track a rainfall view on tab 1. The map must already be ready, since the click listener is
     * attached to it at the end.
     */
    public void loadMapData() {
        if (!mMustShowRadarMap) {
            if (!mRainfallMapFragmentLoaded) {
                mRainfallMapFragmentLoaded = true;
                mRainfallMapFragment.loadRainfallMapData();
            }

            mFirebaseTracker.trackEvent(FIREBASE_SCREEN_VIEW_EVENT, FIREBASE_SCREEN_NAME_PROPERTY, RAINFALL_MAP);
        } else {
            if (!mRadarMapFragmentLoaded) {
                mRadarMapFragmentLoaded = true;
                mRadarMapFragment.loadRadarMapData();
                // The radar view is tracked here as well as on refresh, so every call on the radar
                // layout logs exactly one view.
                mFirebaseTracker.trackEvent(FIREBASE_SCREEN_VIEW_EVENT, FIREBASE_SCREEN_NAME_PROPERTY, RADAR_MAP);
            } else if (mSelectedTab == 0) {
                mRadarMapFragment.updateRadarMapData();
                mFirebaseTracker.trackEvent(FIREBASE_SCREEN_VIEW_EVENT, FIREBASE_SCREEN_NAME_PROPERTY, RADAR_MAP);
            } else {
                mFirebaseTracker.trackEvent(FIREBASE_SCREEN_VIEW_EVENT, FIREBASE_SCREEN_NAME_PROPERTY, RAINFALL_MAP);
            }
        }

        setupOnMapClickListener();
    }

    public void pauseRadarMapAnimation() {
        // Pauses only while the radar page is attached to its host.
        if (mRadarMapFragment.isAdded())
            mRadarMapFragment.pauseRadarAnimation();
    }

    private void setupOnMapClickListener() {
        // Added once per map view, so later calls do not stack listeners.
        if (mOnMapClickListenerSet)
            return;
        mOnMapClickListenerSet = true;
        // Clicks reach the rainfall child only while its page is the visible one: the single page
        // without radar, or tab 1 with radar. Returning true marks the click as consumed.
        mMapboxMap.addOnMapClickListener(point -> {
            if (!mMustShowRadarMap) {
                if (mRainfallMapFragment.isAdded())
                    mRainfallMapFragment.onRainfallMapClick(point);
            } else {
                if (mSelectedTab == 1 && mRainfallMapFragment.isAdded())
                    mRainfallMapFragment.onRainfallMapClick(point);
            }
            return true;
        });
    }

    /**
     * Without radar, only the single-page colors apply. With radar, the selector takes the
     * selected page's color, the selected tab turns transparent over it, and the other tab keeps
     * its own page color.
     */
    private void switchBetweenTabs(boolean fromTabClick) {
        if (!mMustShowRadarMap)
            showRainfallMapTab(fromTabClick);
        else {
            switch (mSelectedTab) {
                case 0:
                    mMapSelector.setBackgroundColor(getResources().getColor(R.color.radar_map_orange));
                    if (mMapSelector.getTabAt(0) != null)
                        mMapSelector.getTabAt(0).setBackgroundColor(getResources().getColor(R.color.transparent));
                    if (mMapSelector.getTabAt(1) != null)
                        mMapSelector.getTabAt(1).setBackgroundColor(getResources().getColor(R.color.rainfall_map_blue));

                    // Hiding the other child's layers before showing these keeps only one page's
                    // map data drawn on the shared map.
                    mRainfallMapFragment.hideLayer();
                    mRadarMapFragment.showLayers();
                    // Each switch to the radar tab refreshes its data and tracks a radar view,
                    // whether or not a tab was clicked.
                    mRadarMapFragment.updateRadarMapData();
                    mFirebaseTracker.trackEvent(FIREBASE_SCREEN_VIEW_EVENT, FIREBASE_SCREEN_NAME_PROPERTY, RADAR_MAP);
                    break;
                case 1:
                    mMapSelector.setBackgroundColor(getResources().getColor(R.color.rainfall_map_blue));
                    if (mMapSelector.getTabAt(1) != null)
                        mMapSelector.getTabAt(1).setBackgroundColor(getResources().getColor(R.color.transparent));
                    if (mMapSelector.getTabAt(0) != null)
                        mMapSelector.getTabAt(0).setBackgroundColor(getResources().getColor(R.color.radar_map_orange));

                    // The rainfall data is first loaded lazily when its tab first opens. The flag
                    // is set before posting, so switching away and back within the 200 ms delay
                    // cannot post a second load. The Handler posts to the looper of the calling
                    // thread.
                    if (!mRainfallMapFragmentLoaded) {
                        mRainfallMapFragmentLoaded = true;
                        new Handler().postDelayed(() -> mRainfallMapFragment.loadRainfallMapData(), 200);
                    }
                    mRadarMapFragment.hideLayers();
                    mRainfallMapFragment.showLayer();
                    if (fromTabClick)
                        mFirebaseTracker.trackEvent(FIREBASE_SCREEN_VIEW_EVENT, FIREBASE_SCREEN_NAME_PROPERTY, RAINFALL_MAP);
                    break;
            }
        }
    }

    /**
     * The single-page layout paints the whole selector and its only tab green; a rainfall view is
     * tracked only for a real tab change.
     */
    private void showRainfallMapTab(boolean fromTabClick) {
        mMapSelector.setBackgroundColor(getResources().getColor(R.color.main_green));
        if (mMapSelector.getTabAt(0) != null)
            mMapSelector.getTabAt(0).setBackgroundColor(getResources().getColor(R.color.main_green));

        if (fromTabClick)
            mFirebaseTracker.trackEvent(FIREBASE_SCREEN_VIEW_EVENT, FIREBASE_SCREEN_NAME_PROPERTY, RAINFALL_MAP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the MapView, which Mapbox requires in order to
        // start, pause and release the map with the fragment.
        mMap.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mMap.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMap.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed with the view, so the click listener flag is reset and the network
        // location listener is unregistered, ending the updates started in getActualPhoneLocation.
        mMap.onDestroy();
        mOnMapClickListenerSet = false;
        if (mLocationListener != null)
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }

    @Override
    public void onLowMemory() {
        mMap.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Lets the MapView store its camera and state in the same bundle that onViewCreated later
        // passes to mMap.onCreate.
        mMap.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }
}
