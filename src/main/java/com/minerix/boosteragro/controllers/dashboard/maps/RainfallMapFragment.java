/*
 * Shows rainfall on a Mapbox map supplied from outside, with a colour legend, a loading spinner, a
 * one-time hint and a detail dialog for each point. Cached seven-day data is read on a background
 * thread at attach time. loadRainfallMapData then polls every 200 ms until that read has finished
 * and a style has been passed in through setMapboxMap. Once both are ready, each field becomes a
 * GeoJSON point whose range property picks its colour, the map source, layer and legend are
 * rebuilt, and one download starts; that download is skipped when the cached data is from today or
 * there is no connection, and a successful result is stored and drawn again. Two flags, one for
 * the load cycle and one for the download, decide which of them stops the spinner.
 */
package com.minerix.boosteragro.controllers.dashboard.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.data.UserPlanManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.weather.rainfall.DateRainfall;
import com.minerix.boosteragro.models.weather.rainfall.FieldLastRainfall;
import com.minerix.boosteragro.models.weather.rainfall.RainfallMapData;
import com.minerix.boosteragro.models.weather.rainfall.RefColor;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.minerix.boosteragro.utils.ConnectionsManager;
import com.minerix.boosteragro.utils.DateTimeManager;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.minerix.boosteragro.webservices.GetRainfallMapDataService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.mapbox.mapboxsdk.style.expressions.Expression.exponential;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.interpolate;
import static com.mapbox.mapboxsdk.style.expressions.Expression.linear;
import static com.mapbox.mapboxsdk.style.expressions.Expression.match;
import static com.mapbox.mapboxsdk.style.expressions.Expression.rgb;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.zoom;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleBlur;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

public class RainfallMapFragment extends Fragment {

    /**
     * The shared ids tie the GeoJSON source to the circle layer. The layer id is also used to
     * query tapped features and to remove the previous layer.
     */
    private static final String RAINFALL_MAP_SOURCE_ID = "RAINFALL_MAP_SOURCE_ID";
    private static final String RAINFALL_MAP_LAYER_ID = "RAINFALL_MAP_LAYER_ID";
    private static final String BANNER_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Appended to the user id to form the stored key that records the map hint was dismissed.
     */
    private static final String RAINFALL_MAP_HELP = "rainfall-map-help";

    private Context mContext;
    private LocalDataManager mLocalDataManager;
    private String mUserId;
    private DateTimeManager mDateTimeManager;
    private WebServicesManager mWebServicesManager;
    private UnitsConverter mUnitsConverter;
    private LayoutInflater mLayoutInflater;

    private MapboxMap mMapboxMap = null;
    private Style mMapStyle = null;

    /**
     * Written by the onAttach thread and by download callbacks, and read on the main thread, hence
     * volatile.
     */
    private volatile RainfallMapData mRainfallMapData = null;

    /**
     * True while a download is pending. A load cycle that ends while this is set leaves the
     * spinner for the download callback to stop.
     */
    private boolean mIsDownloadingRainfallMapData = false;
    /**
     * Set on the first download attempt so the render branch of loadRainfallMapData starts no
     * further download, including when a successful download re-enters it.
     */
    private boolean mRainfallMapDataDownloadExecuted = false;

    /**
     * True from onAttach until the cached read finishes. While it is set, a null mRainfallMapData
     * means wait rather than download.
     */
    private volatile boolean mIsLoadingRainfallLocalData = false;
    /**
     * True during a load cycle, so retries do not restart the spinner and a finishing download
     * leaves the spinner for the cycle to stop.
     */
    private boolean mIsLoadingRainfallMapData = false;

    private CircleLayer mCircleLayer;
    private TextView mRainfallMapHeader;
    private RelativeLayout mRainfallMapTutorial;
    private LinearLayout mRainfallRefColors;
    private RelativeLayout mUpdatingIndicator;
    private TextView mUpdateMessage;
    private ImageView mUpdateImage;
    private RotateAnimation mRotateAnimation;

    private FrameLayout mAdMobBannerContainer;
    /**
     * Starts true so setMapTutorialLearned does nothing until manageMapTutorial has found no
     * stored key and shown the hint.
     */
    private Boolean mRainfallMapTutorialLearned = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        mLocalDataManager = LocalDataManager.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();
        mUnitsConverter = UnitsConverter.getInstance();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mDateTimeManager = DateTimeManager.getInstance();
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);

        // Raised before the thread starts so a loadRainfallMapData call that arrives before the
        // read completes retries instead of downloading.
        mIsLoadingRainfallLocalData = true;
        new Thread(() -> {
            mRainfallMapData = mLocalDataManager.getRainfallMapData("last_7_days");
            mIsLoadingRainfallLocalData = false;
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rainfall_map_fragment, container, false);

        mRainfallMapHeader = view.findViewById(R.id.RMF_header);
        mRainfallMapTutorial = view.findViewById(R.id.RMF_press_rainfall_points_message);
        mRainfallRefColors = view.findViewById(R.id.RMF_rainfall_ref_colors);
        mUpdatingIndicator = view.findViewById(R.id.RMF_updating_indicator);
        mUpdateMessage = view.findViewById(R.id.RMF_update_message);
        mUpdateImage = view.findViewById(R.id.RMF_update_image);
        mAdMobBannerContainer = view.findViewById(R.id.RMF_ad_mob_banner_container);

        // setScreenBlueColor uses the header, indicator and ad container found just above, so it
        // must come after those lookups.
        if(UserPlanManager.getInstance().mustShowRadarMap(mUserId, mContext)) {
            setScreenBlueColor();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run after onCreateView has set mUpdateImage.
        setupRefreshImageAnimation();

        AdvertisingManager.getInstance().loadAdMobBanner(mAdMobBannerContainer, BANNER_AD_UNIT, mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------------

    void setMapboxMap (MapboxMap mapboxMap) {
        mMapboxMap = mapboxMap;
        // The style is captured only at this call. If it is null here, loadRainfallMapData keeps
        // retrying until a later call supplies one or the fragment is detached.
        mMapStyle = mapboxMap.getStyle();
    }

    public void setScreenBlueColor () {
        mRainfallMapHeader.setBackgroundColor(getResources().getColor(R.color.rainfall_map_blue));
        mUpdatingIndicator.setBackgroundColor(getResources().getColor(R.color.rainfall_map_blue));
        mAdMobBannerContainer.setBackgroundColor(getResources().getColor(R.color.rainfall_map_blue));
    }

    /**
     * Handles three cases. With a style and data, it renders, starts the one-time download if not
     * yet done and stops the spinner unless a download is pending. With no data after the cached
     * read has finished, it downloads and re-enters here on success. Otherwise it polls again
     * after 200 ms. new Handler() binds to the calling thread's looper, so callers must be on a
     * looper thread.
     */
    void loadRainfallMapData () {

        try {
            // Retries come back with the flag still set, so the spinner starts once per cycle and
            // its message is left unchanged.
            if(!mIsLoadingRainfallMapData) {
                startUpdateLoading("");
            }

            mIsLoadingRainfallMapData = true;

            if(mMapStyle != null && mRainfallMapData != null) {

                // Runs before rendering so the download flag is already set when the spinner check
                // below runs. A skipped download clears the flag again at once, and this cycle
                // then stops the spinner.
                if(!mRainfallMapDataDownloadExecuted) {
                    downloadRainfallMapData("last_7_days");
                }

                loadRainfallMap(getRainfallMapSource(), getRainfallMapLayer());
                setupRainfallRefColors(mRainfallMapData);
                mIsLoadingRainfallMapData = false;
                if(!mIsDownloadingRainfallMapData) {
                    stopUpdateLoading();
                }
            }
            else if(mRainfallMapData == null && !mIsLoadingRainfallLocalData) {
                // Cleared before downloading because no render follows, so a skipped or failed
                // download must stop the spinner itself.
                mIsLoadingRainfallMapData = false;
                downloadRainfallMapData("last_7_days");
            }
            else {
                // Map style or local data not ready yet, retry shortly
                Handler handler = new Handler();
                // isAdded is checked again because the fragment may be detached during the 200 ms
                // delay.
                handler.postDelayed(() -> {
                    if (isAdded()) {
                        loadRainfallMapData();
                    }
                }, 200);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mIsLoadingRainfallMapData = false;
            if(!mIsDownloadingRainfallMapData) {
                stopUpdateLoading();
            }
        }

    }

    /**
     * The old layer and source are removed first because re-adding an id that is already in the
     * style fails. The new layer goes below the style's waterway-label layer, which must exist in
     * the loaded style. The layer is kept for showLayer and hideLayer.
     */
    private void loadRainfallMap(String source, CircleLayer layer) {
        // Add rainfall sources to map
        resetRainfallMap();

        mMapStyle.addSource(new GeoJsonSource(RAINFALL_MAP_SOURCE_ID, source));

        mCircleLayer = layer;
        mMapStyle.addLayerBelow(layer, "waterway-label");
    }

    /**
     * time_range is both the service parameter and the storage key. Callers pass last_7_days, the
     * same key that onAttach reads.
     */
    private void downloadRainfallMapData (final String time_range) {

        mRainfallMapDataDownloadExecuted = true;
        mIsDownloadingRainfallMapData = true;

        // Skipped when the data was already updated today or there is no connection. The pending
        // flag is then cleared, and the spinner stopped unless a load cycle stops it itself.
        if(!isRainfallMapUpdated() && ConnectionsManager.isInternetConnected(mContext)) {
            // This text stays visible because the load cycle started the spinner with an empty
            // message, which keeps the current text.
            mUpdateMessage.setText(getString(R.string.updating_rainfall));

            mWebServicesManager.getRainfallMapData(time_range, new GetRainfallMapDataService.GetRainfallMapDataServiceListener() {
                @Override
                public void onSuccess(RainfallMapData rainfallMapData) {
                    // Cleared before loadRainfallMapData runs so that its render branch stops the
                    // spinner.
                    mIsDownloadingRainfallMapData = false;
                    // The new data is kept even if the fragment has been detached, but it is
                    // stored and drawn only while the fragment is attached.
                    mRainfallMapData = rainfallMapData;
                    if(isAdded()) {
                        mLocalDataManager.storeRainfallMapData(time_range, mRainfallMapData);
                        loadRainfallMapData();
                    }
                }
                @Override
                public void onError(int error_code) {
                    mIsDownloadingRainfallMapData = false;
                    // While a load cycle is still running, that cycle stops the spinner itself.
                    if(isAdded() && !mIsLoadingRainfallMapData) {
                        stopUpdateLoading();
                    }
                }
            });
        }
        else {
            mIsDownloadingRainfallMapData = false;
            if(!mIsLoadingRainfallMapData) {
                stopUpdateLoading();
            }
        }
    }

    /**
     * Builds one equal-width cell per reference colour from the ascending upper limits. With
     * limits 5, 10, 20 and a fourth colour, the first cell uses 5+1, the middle cells span 5+1 to
     * 10 and 10+1 to 20, and the last cell uses 20 with the fourth colour. The last cell reads
     * index size-2, so the list needs at least two entries.
     */
    private void setupRainfallRefColors (RainfallMapData rainfallMapData) {

        // Cleared first so each render replaces the legend instead of appending to it.
        mRainfallRefColors.removeAllViews();

        ArrayList<RefColor> ref_colors = rainfallMapData.getRefColors();

        if(!ref_colors.isEmpty()) {
            // Every cell shares this params object, and zero width with weight 1 splits the row
            // equally.
            LinearLayout.LayoutParams factor_params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            factor_params.weight = 1;

            TextView first_ref_color = (TextView) mLayoutInflater.inflate(R.layout.rainfall_ref_color_cell, null);
            RefColor first_ref = ref_colors.get(0);
            // Each shown value passes through truncateDecimals with 0 places and is then cast to
            // int.
            first_ref_color.setText("< " + (int) mUnitsConverter.truncateDecimals(first_ref.getUpperLimit()+1, 0));
            first_ref_color.setBackgroundColor(Color.parseColor(first_ref.getColor()));
            first_ref_color.setLayoutParams(factor_params);
            mRainfallRefColors.addView(first_ref_color);

            for (int i = 1; i < ref_colors.size() - 1; i++) {

                TextView ref_color = (TextView) mLayoutInflater.inflate(R.layout.rainfall_ref_color_cell, null);
                RefColor ref = ref_colors.get(i);
                ref_color.setText((int) mUnitsConverter.truncateDecimals(ref_colors.get(i - 1).getUpperLimit()+1, 0) +
                                  " - " + (int) mUnitsConverter.truncateDecimals(ref.getUpperLimit(), 0));
                ref_color.setBackgroundColor(Color.parseColor(ref.getColor()));
                ref_color.setLayoutParams(factor_params);
                mRainfallRefColors.addView(ref_color);
            }

            TextView last_ref_color = (TextView) mLayoutInflater.inflate(R.layout.rainfall_ref_color_cell, null);
            last_ref_color.setText("> " + (int) mUnitsConverter.truncateDecimals(ref_colors.get(ref_colors.size() - 2).getUpperLimit(), 0));
            last_ref_color.setBackgroundColor(Color.parseColor(ref_colors.get(ref_colors.size() - 1).getColor()));
            last_ref_color.setLayoutParams(factor_params);
            mRainfallRefColors.addView(last_ref_color);

            // Building the legend also hides the indicator, unless a download is still pending.
            if(!mIsDownloadingRainfallMapData) {
                mUpdatingIndicator.setVisibility(View.GONE);
            }
            mRainfallRefColors.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the index of the first reference colour whose upper limit is at least the value;
     * this becomes the range property that getCircleColor matches. With limits 5, 10, 20, 50, a
     * value of 5 gives 0, 7 gives 1, and 80 is above all limits and falls through to 3. An empty
     * list gives -1, which matches no stop and is drawn black.
     */
    private int getRainfallRange (double accum_rainfall) {
        ArrayList<RefColor> ref_colors = mRainfallMapData.getRefColors();

        for(int i = 0; i < ref_colors.size(); i++) {
            if(accum_rainfall <= ref_colors.get(i).getUpperLimit()) {
                return i;
            }
        }

        return ref_colors.size()-1;
    }

    /**
     * True only when the data has at least one field and its updatedAt millis fall on the current
     * day. Both dates are formatted in the device's default time zone, so comparing yyyy-MM-dd
     * strings ignores the time of day. Missing or empty data counts as stale and is downloaded.
     */
    private boolean isRainfallMapUpdated() {

        if (mRainfallMapData != null && mRainfallMapData.getFieldsLastRainfall().size() > 0) {
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
            String current_date = date_format.format(new Date());
            String last_update_date = date_format.format(new Date(mRainfallMapData.getUpdatedAt()));

            return last_update_date.equals(current_date);
        }
        else {
            return false;
        }
    }

    /**
     * Converts the tapped coordinate to a screen pixel and uses the first feature of the rainfall
     * layer rendered there. A tap outside every circle does nothing.
     */
    void onRainfallMapClick(@NonNull LatLng point) {
        PointF pixel = mMapboxMap.getProjection().toScreenLocation(point);

        List<Feature> features = mMapboxMap.queryRenderedFeatures(pixel, RAINFALL_MAP_LAYER_ID);

        if (!features.isEmpty()) {
            Feature feature = features.get(0);

            @SuppressWarnings("ConstantConditions")
            View popup_body = mLayoutInflater.inflate(R.layout.rainfall_circle_popup, null);

            final LinearLayout date_rainfall_list = popup_body.findViewById(R.id.RCP_date_rainfall_list);
            // Reads the seven daily properties written by buildRainfallFeature from index 6 down
            // to 0, so the dialog lists them in the reverse of the stored order.
            for (int i = 6; i >= 0; i--) {
                String date_rainfall = feature.getStringProperty("date_rainfall_" + i);
                date_rainfall_list.addView(buildDailyRainfallText(date_rainfall));
            }

            String accum_rainfall = feature.getStringProperty("accum_rainfall");
            // The stored text is "<value> <mm label>", and cutting at the first space keeps the
            // number, so "12.5 mm" gives "12.5".
            accum_rainfall = accum_rainfall.substring(0, accum_rainfall.indexOf(" "));
            ((TextView) popup_body.findViewById(R.id.RCBP_accum_rainfall)).
                    setText(getString(R.string.accumulated) + " " + mUnitsConverter.deleteUselessDecimals(accum_rainfall) + " " + getString(R.string.mm));

            Dialogs.getInstance().getSingleButtonCustomViewDialog(
                    getString(R.string.detailed_rainfall),
                    popup_body,
                    getString(R.string.close_lower_case),
                    mContext,
                    () -> {
                    })
                    .show();

            // Only a tap that hits a circle dismisses the hint for good.
            setMapTutorialLearned();
        }
    }

    /**
     * The text before the first dash is parsed as epoch milliseconds and the rest is kept as
     * rainfall, so "<millis>-3.2" gives 3.2. The date shows as the localized weekday plus the day
     * of month in the device time zone.
     */
    private View buildDailyRainfallText(String date_rainfall) {
        @SuppressWarnings("ConstantConditions")
        View dateRainfallItem = mLayoutInflater.inflate(R.layout.date_rainfall_item, null);
        // Format is "<millis>-<rainfall>"
        int index = date_rainfall.indexOf("-");
        Long date = Long.parseLong(date_rainfall.substring(0, index));
        String rainfall = date_rainfall.substring(index + 1);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        ((TextView) dateRainfallItem.findViewById(R.id.DRI_date)).
                setText(mDateTimeManager.getDayOfTheWeek(cal.get(Calendar.DAY_OF_WEEK), mContext) + " " + cal.get(Calendar.DAY_OF_MONTH) + ":");

        ((TextView) dateRainfallItem.findViewById(R.id.DRI_rainfall)).
                setText(mUnitsConverter.deleteUselessDecimals(rainfall) + " " + getString(R.string.mm));

        return dateRainfallItem;
    }

    /**
     * Returns early when detached. Otherwise it shows the hint only if no dismissal is stored for
     * this user, and it runs each time the spinner stops.
     */
    private void manageMapTutorial() {
        if(!isAdded()) {
            return;
        }

        String popup_learned = mLocalDataManager.getUserDataParam(mUserId + "_" + RAINFALL_MAP_HELP, mContext);

        if(popup_learned == null) {
            mRainfallMapTutorial.setVisibility(View.VISIBLE);
            mRainfallMapTutorialLearned = false;
        }
    }

    /**
     * Hides the hint and stores the key so later sessions skip it. The stored value is the key's
     * suffix; only its presence is checked.
     */
    private void setMapTutorialLearned() {
        if(!mRainfallMapTutorialLearned) {
            mRainfallMapTutorial.setVisibility(View.GONE);
            mLocalDataManager.storeUserDataParam(mUserId + "_" + RAINFALL_MAP_HELP, RAINFALL_MAP_HELP, mContext);
            mRainfallMapTutorialLearned = true;
        }
    }

    /**
     * Builds one GeoJSON point feature. "range" feeds the colour match, and "accum_rainfall" and
     * "date_rainfall_<j>" are read back by the click handler. getRainfallRange reads
     * mRainfallMapData, so that must be set. accumulate on a new key acts like put.
     */
    private JSONObject buildRainfallFeature (FieldLastRainfall last_rainfall) throws JSONException {
        JSONObject feature = new JSONObject();
        // Feature type
        feature.accumulate("type", "Feature");

        // Properties object
        JSONObject properties = new JSONObject();
        properties.accumulate("mag", last_rainfall.getAccumRainfall());
        properties.accumulate("range", getRainfallRange(last_rainfall.getAccumRainfall()));
        properties.accumulate("description", "");
        properties.accumulate("accum_rainfall", last_rainfall.getAccumRainfall() + " " + getString(R.string.mm));
        ArrayList<DateRainfall> dates_rainfall = last_rainfall.getDatesRainfall();
        for(int j = 0; j < dates_rainfall.size(); j++) {
            DateRainfall daily_rainfall = dates_rainfall.get(j);
            properties.accumulate("date_rainfall_" + j, daily_rainfall.getDate() + "-" + daily_rainfall.getRainfall());
        }

        feature.accumulate("properties", properties);

        // Geometry object
        JSONObject geometry_object = new JSONObject();
        geometry_object.accumulate("type", "Point");

        JSONArray coordinates = new JSONArray();
        // GeoJSON puts longitude first, then latitude.
        coordinates.put(last_rainfall.getLongitude());
        coordinates.put(last_rainfall.getLatitude());

        geometry_object.accumulate("coordinates", coordinates);

        feature.accumulate("geometry", geometry_object);

        return feature;
    }

    /**
     * Wraps every field of the current data in a FeatureCollection string for the GeoJsonSource;
     * with no fields the collection is empty.
     */
    private String getRainfallMapSource() throws JSONException {
        JSONObject global_object =new JSONObject();
        // Global object type
        global_object.accumulate("type", "FeatureCollection");

        ArrayList<FieldLastRainfall> fields_last_rainfall = mRainfallMapData.getFieldsLastRainfall();
        JSONArray features = new JSONArray();
        for(FieldLastRainfall field_last_rainfall : fields_last_rainfall) {
            features.put(buildRainfallFeature(field_last_rainfall));
        }
        global_object.accumulate("features", features);

        return global_object.toString();
    }

    /**
     * The radius grows exponentially with base 3, from 10 px at zoom 0 to 650 px at zoom 13. Blur
     * peaks at 1.5 at zoom 5 and is gone from zoom 7, so circles look hazy when zoomed out and
     * sharp when zoomed in.
     */
    private CircleLayer getRainfallMapLayer () {

        CircleLayer layer = new CircleLayer(RAINFALL_MAP_LAYER_ID, RAINFALL_MAP_SOURCE_ID);
        layer.setSourceLayer("sf2010");

        layer.withProperties(
                // Size circle radius by zoom level
                circleRadius(
                        interpolate(
                                exponential(3f), zoom(),
                                stop(0, 10f),
                                stop(13, 650f)
                        )
                ),

                // Color circle by rainfall range
                getCircleColor(mRainfallMapData.getRefColors()),

                // Fade circles by zoom level
                circleOpacity(
                        interpolate(
                                linear(), zoom(),
                                stop(2, 1.2f),
                                stop(14, 0.6f)
                        )
                ),

                // Create a blur radius
                circleBlur(
                        interpolate(
                                linear(), zoom(),
                                stop(3, 1.2f),
                                stop(5, 1.5f),
                                stop(7, 0f)
                        )
                ),

                circleStrokeColor("white"),
                circleStrokeWidth(0f)
        );

        return layer;
    }

    /**
     * Each colour must be "#RRGGBB", because characters 1-2, 3-4 and 5-6 are read as hex red,
     * green and blue; "#3366CC" gives 51, 102, 204. The stop for index i matches range i from
     * getRainfallRange, and any other range falls back to black.
     */
    private PropertyValue<Expression> getCircleColor(ArrayList<RefColor> ref_colors) {

        Expression.Stop[] stops = new Expression.Stop[ref_colors.size()];
        for(int i = 0; i < ref_colors.size(); i++) {
            String color_string = ref_colors.get(i).getColor();

            int red = Integer.valueOf(color_string.substring(1, 3), 16);
            int green = Integer.valueOf(color_string.substring(3, 5), 16);
            int blue = Integer.valueOf(color_string.substring(5, 7), 16);

            stops[i] = stop(i, rgb(red, green, blue));
        }

        return circleColor(
                match(get("range"), rgb(0, 0, 0), stops)
        );
    }

    /**
     * The layer is removed before the source it draws from. Both removals do nothing when nothing
     * has been added yet.
     */
    private void resetRainfallMap() {
        // Remove any existing sources and layers
        mMapStyle.removeLayer(RAINFALL_MAP_LAYER_ID);
        mMapStyle.removeSource(RAINFALL_MAP_SOURCE_ID);
    }

    /**
     * Toggles visibility on the last rendered layer. Before the first render, both methods do
     * nothing.
     */
    void showLayer () {
        if(mCircleLayer != null) {
            mCircleLayer.setProperties(visibility(Property.VISIBLE));
        }
    }

    void hideLayer () {
        if(mCircleLayer != null) {
            mCircleLayer.setProperties(visibility(Property.NONE));
        }
    }

    /**
     * Makes a full turn around the image centre every two seconds, repeating forever. It is
     * attached and cancelled at once so that startUpdateLoading can restart it.
     */
    private void setupRefreshImageAnimation() {
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration(2 * 1000);
        mUpdateImage.setAnimation(mRotateAnimation);
        mRotateAnimation.cancel();
    }

    /**
     * An empty message keeps whatever text the indicator already shows.
     */
    private void startUpdateLoading (String message) {
        if(!message.equals("")) {
            mUpdateMessage.setText(message);
        }

        mUpdatingIndicator.setVisibility(View.VISIBLE);
        mUpdateImage.startAnimation(mRotateAnimation);
    }

    /**
     * Returns early when detached. The end of a load is also when the map hint may first appear.
     */
    private void stopUpdateLoading() {
        if(!isAdded()) {
            return;
        }

        mRotateAnimation.cancel();
        mUpdatingIndicator.setVisibility(View.GONE);

        manageMapTutorial();
    }
}
