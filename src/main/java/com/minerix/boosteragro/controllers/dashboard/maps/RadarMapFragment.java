/*
 * Shows an animated weather radar overlay on a Mapbox style. Radar tile data comes from local
 * storage, or is downloaded when missing or older than ten minutes. Each tile URL becomes its own
 * raster source and layer. A Handler-driven runnable then changes layer opacity so one frame at a
 * time is made visible. The seek bar mirrors and sets the current frame index, while play/pause
 * and seek-bar touches stop and restart the handler chain. loadRadarMapData starts the first load
 * and updateRadarMapData refreshes later. Layers are only built once setMapStyle has supplied a
 * style; until then loadRadarMap retries.
 */
package com.minerix.boosteragro.controllers.dashboard.maps;

import android.content.Context;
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

import androidx.appcompat.content.res.AppCompatResources;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.ViewPagerFragment;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.weather.RadarTilesData;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.minerix.boosteragro.utils.ConnectionsManager;
import com.minerix.boosteragro.webservices.GetRadarDataService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.TransitionOptions;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.IndicatorStayLayout;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RadarMapFragment extends ViewPagerFragment {
    /**
     * Interval between frame ticks in mTilesAnimator, and also the delay before the first tick
     * posted by startRadarAnimation.
     */
    public static final int ANIMATION_DELAY = 1000; // milliseconds

    /**
     * Prefixes: tile i gets source "RADAR_MAP_SOURCE_ID_i" and layer "RADAR_MAP_LAYER_ID_i", which
     * is how the animator, the seek bar and the cleanup loop find them again.
     */
    private static final String RADAR_MAP_SOURCE_ID = "RADAR_MAP_SOURCE_ID";
    private static final String RADAR_MAP_LAYER_ID = "RADAR_MAP_LAYER_ID";

    private Context mContext;

    // Map
    private Style mMapStyle = null;

    // Data Providers
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private RadarTilesData mRadarTilesData = null;

    // Maps control data
    private int mTilesCount = 0;
    /**
     * Index of the frame currently shown; -1 means no layer is marked visible yet, so the next
     * tick hides nothing and starts at frame 0.
     */
    private int mTilesIndex = -1;

    // Handler and state
    private boolean mMapLoaded = false;
    private Handler mHandler;
    /**
     * mTilesAnimatorRun means a tick chain is active or about to be; mTilesAnimatorPaused records
     * the user's explicit pause and stops startRadarAnimation from resuming on its own.
     */
    private boolean mTilesAnimatorRun = true;
    private boolean mTilesAnimatorPaused = false;
    /**
     * Starts true so updateRadarMapData ignores calls until the first load has finished.
     */
    private boolean mIsLoadingRadarMapData = true;
    private final Runnable mTilesAnimator = new Runnable() {
        @Override
        public void run() {
            // The chain ends when there are no tiles or the run flag is cleared, because no
            // further tick is posted.
            if (mTilesCount > 0) {
                if (mTilesAnimatorRun) {
                    if (mTilesIndex != -1) {
                        Layer layer = mMapStyle.getLayer(RADAR_MAP_LAYER_ID + "_" + mTilesIndex);
                        assert layer != null;
                        layer.setProperties(PropertyFactory.rasterOpacity(0.0f));
                    }

                    mTilesIndex++;
                    // Wrap-around: with 27 tiles, index 26 advances to 27, which equals
                    // mTilesCount and becomes 0.
                    if (mTilesIndex == mTilesCount) {
                        mTilesIndex = 0;
                    }
                    // Keeps the seek bar thumb on the frame being shown.
                    mPlayerProgressBar.setProgress(mTilesIndex);

                    Layer layer = mMapStyle.getLayer(RADAR_MAP_LAYER_ID + "_" + mTilesIndex);
                    assert layer != null;
                    layer.setProperties(PropertyFactory.rasterOpacity(1.0f));

                    // The self-repost keeps the loop alive; only removeCallbacks in
                    // pauseRadarAnimation or the pause button breaks it.
                    mHandler.postDelayed(mTilesAnimator, ANIMATION_DELAY);
                }
            }
        }
    };

    // Custom Loading view
    private RelativeLayout mUpdatingIndicator;
    private TextView mUpdateMessage;
    private ImageView mUpdateImage;
    private RotateAnimation mRotateAnimation;

    // Player View
    private RelativeLayout mPlayerContainer;
    private IndicatorStayLayout mPlayerProgressBarContainer;
    private IndicatorSeekBar mPlayerProgressBar;
    private ImageView mPlayerPlayPauseButton;
    private final View.OnClickListener mPlayerPlayPauseButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pausing also sets the paused flag so showLayers and seek-bar release will not
            // restart ticks; resuming clears it and posts a tick after 100 ms instead of the full
            // second.
            if (mTilesAnimatorRun) {
                mTilesAnimatorRun = false;
                mTilesAnimatorPaused = true;

                mHandler.removeCallbacks(mTilesAnimator);
                mPlayerPlayPauseButton.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_action_play));
            } else {
                mTilesAnimatorPaused = false;
                mTilesAnimatorRun = true;

                mHandler.postDelayed(mTilesAnimator, 100);
                mPlayerPlayPauseButton.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_action_pause));
            }
        }
    };
    private TextView mObservedLapseBar;
    private TextView mProjectedLapseBar;

    // AdMob Banner
    private FrameLayout mAdMobBannerContainer;
    private static final String BANNER_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // Cached radar data is read here so isRadarMapOutdated can decide whether the first load
        // needs a download.
        mLocalDataManager = LocalDataManager.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();
        mRadarTilesData = mLocalDataManager.getRadarData();
        // Created on the thread calling onAttach, the main thread for fragments, so every tick and
        // view update posted through it runs there.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frameLayout = inflater.inflate(R.layout.radar_map_fragment, container, false);

        mUpdatingIndicator = frameLayout.findViewById(R.id.RMF_updating_indicator);
        mUpdateMessage = frameLayout.findViewById(R.id.RMF_update_message);
        mUpdateImage = frameLayout.findViewById(R.id.RMF_update_image);

        mPlayerContainer = frameLayout.findViewById(R.id.RMF_player_background);
        mPlayerProgressBarContainer = frameLayout.findViewById(R.id.RMF_player_progress_bar_container);
        mPlayerProgressBar = frameLayout.findViewById(R.id.RMF_player_progress_bar);
        mPlayerPlayPauseButton = frameLayout.findViewById(R.id.RMF_player_play_pause_button);

        mObservedLapseBar = frameLayout.findViewById(R.id.RMF_observed_lapse_bar);
        mProjectedLapseBar = frameLayout.findViewById(R.id.RMF_projection_lapse_bar);

        mAdMobBannerContainer = frameLayout.findViewById(R.id.RMF_ad_mob_banner_container);

        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlayerPlayPauseButton.setOnClickListener(mPlayerPlayPauseButtonOnClickListener);
        // Must run after onCreateView has bound mUpdateImage, which the spinner animation is
        // attached to.
        setupRefreshImageAnimation();

        /** Load AdMob Banner */
        AdvertisingManager.getInstance().loadAdMobBanner(mAdMobBannerContainer, BANNER_AD_UNIT, mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Map Style Setter
    void setMapStyle(Style pStyle) {
        mMapStyle = pStyle;
    }

    /**
     * First-load entry point: it does not check the loading guard. With fresh cached data the
     * spinner is shown without changing its message and layers are built from the cache.
     */
    void loadRadarMapData() {
        mIsLoadingRadarMapData = true;
        if (isRadarMapOutdated()) {
            startUpdateLoading(getString(R.string.updating_satellite_images));
            downloadRadarData();
        } else {
            startUpdateLoading("");
            loadRadarMap();
        }
    }

    /**
     * Refresh path, skipped while a load is running so two rebuilds never overlap. When data is
     * still fresh it only tries to resume the animation.
     */
    void updateRadarMapData() {
        if (!mIsLoadingRadarMapData) {
            if (isRadarMapOutdated()) {
                mIsLoadingRadarMapData = true;
                startUpdateLoading(getString(R.string.updating_satellite_images));
                downloadRadarData();
            } else {
                startRadarAnimation();
            }
        }
    }

    /**
     * Without a connection or on an HTTP error, it falls back to any data already held. With none,
     * it hides the spinner and releases the guard so a later update can retry.
     */
    private void downloadRadarData() {
        if (ConnectionsManager.isInternetConnected(mContext)) {
            mWebServicesManager.getRadarData(new GetRadarDataService.GetRadarDataServiceListener() {
                @Override
                public void onSuccess(RadarTilesData pRadarTilesData) {
                    mRadarTilesData = pRadarTilesData;
                    // New data is stored before the map work, and the layers are rebuilt only
                    // while the fragment is still added.
                    mLocalDataManager.storeRadarData(mRadarTilesData);

                    if (isAdded()) {
                        loadRadarMap();
                    }
                }

                @Override
                public void onError(int pHttpCode) {
                    if (isAdded()) {
                        if (mRadarTilesData != null) {
                            loadRadarMap();
                        } else {
                            stopUpdateLoading();
                            mIsLoadingRadarMapData = false;
                        }
                    }
                }
            });
        } else {
            if (isAdded()) {
                if (mRadarTilesData != null) {
                    loadRadarMap();
                } else {
                    stopUpdateLoading();
                    mIsLoadingRadarMapData = false;
                }
            }
        }
    }

    /**
     * Stale when absent or when updatedAt is at least 600000 ms (10 minutes) behind now. For
     * example, data updated 9 minutes ago is still fresh. The value is compared directly with
     * System.currentTimeMillis, so it must be in milliseconds.
     */
    private boolean isRadarMapOutdated() {
        return mRadarTilesData == null
            || ((System.currentTimeMillis() - mRadarTilesData.getUpdatedAt()) >= 10 * 60 * 1000);
    }

    /**
     * Pauses ticks first, then rebuilds after 1 s when old layers exist, or immediately on the
     * first load.
     */
    private void loadRadarMap() {
        if (mMapStyle != null) {
            pauseRadarAnimation();

            mHandler.postDelayed(() -> {
                    // Clear map layers and sources
                    for (int i = 0; i < mTilesCount; i++) {
                        // Uses the previous mTilesCount, so this cleanup must run before
                        // mTilesCount is reassigned below.
                        mMapStyle.removeLayer(RADAR_MAP_LAYER_ID + "_" + i);
                        mMapStyle.removeSource(RADAR_MAP_SOURCE_ID + "_" + i);
                    }

                    int observedTilesCount = mRadarTilesData.getObservedTilesDates().size();
                    int projectedTilesCount = mRadarTilesData.getProjectedTilesDates().size();
                    // When either count differs from 9 or 18, the bar weights are set to the
                    // counts so the bar widths match the frame ratio. For example, 6 and 12 give
                    // one third and two thirds. Otherwise the layout's own weights are kept.
                    if (observedTilesCount != 9 || projectedTilesCount != 18) {
                        LinearLayout.LayoutParams observedTilesCountParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, observedTilesCount);
                        mObservedLapseBar.setLayoutParams(observedTilesCountParams);

                        LinearLayout.LayoutParams projectedTilesCountParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, projectedTilesCount);
                        mProjectedLapseBar.setLayoutParams(projectedTilesCountParams);
                    }

                    // Observed URLs come first and projected ones after, so indices below the
                    // observed count are observed frames. loadTimeProgressBar concatenates the
                    // dates in the same order so the tick labels line up.
                    ArrayList<String> tilesUrls = mRadarTilesData.getObservedTilesUrls();
                    tilesUrls.addAll(mRadarTilesData.getProjectedTilesUrls());

                    // Set before loadTimeProgressBar, which sizes the seek bar and its labels from
                    // it.
                    mTilesCount = tilesUrls.size();

                    // Load time progress
                    loadTimeProgressBar();

                    for (int i = 0; i < mTilesCount; i++) {
                        String layerSourceId = RADAR_MAP_SOURCE_ID + "_" + i;
                        String layerId = RADAR_MAP_LAYER_ID + "_" + i;

                        // Source
                        TileSet tileSet = new TileSet("tileSet" + i, tilesUrls.get(i));
                        // 256 is the tile size in pixels given to the raster source.
                        RasterSource rasterSource = new RasterSource(layerSourceId, tileSet, 256);
                        mMapStyle.addSource(rasterSource);

                        // Layer
                        RasterLayer rasterLayer = new RasterLayer(layerId, layerSourceId);
                        // Every layer starts transparent. The zero-duration transition makes
                        // opacity switches instant, so frames replace each other without
                        // crossfading.
                        rasterLayer.setProperties(PropertyFactory.rasterOpacity(0.0f));
                        rasterLayer.setRasterOpacityTransition(new TransitionOptions(0, 0));
                        // Inserted below the style's "waterway-label" layer so that labels stay
                        // drawn above the radar.
                        mMapStyle.addLayerBelow(rasterLayer, "waterway-label");
                    }

                    // Lets startRadarAnimation act from now on.
                    mMapLoaded = true;
                    // A user's pause survives the reload: the tick below then does nothing until
                    // play is pressed.
                    mTilesAnimatorRun = !mTilesAnimatorPaused;
                    // This tick runs only after the lambda returns, so stopUpdateLoading has
                    // already reset mTilesIndex to -1. Because mTilesAnimatorRun is already true,
                    // or the user's pause is set, the startRadarAnimation reached through
                    // stopUpdateLoading does not post a second chain.
                    mHandler.postDelayed(mTilesAnimator, 0);

                    // Resets the index to -1 and shows the player. The guard is cleared only
                    // afterwards, so updateRadarMapData stays blocked until the rebuild is
                    // complete.
                    stopUpdateLoading();
                    mIsLoadingRadarMapData = false;
                },
                mTilesCount > 0 ? 1000 : 0);
        } else {
            // The style is not ready yet, so this polls every 200 ms while the fragment is added.
            // Once it is detached, the guard is released so a later call can start over.
            new Handler().postDelayed(() -> {
                    if (isAdded()) {
                        loadRadarMap();
                    } else {
                        mIsLoadingRadarMapData = false;
                    }
                },
                200);
        }
    }

    /**
     * Builds one HH:mm label per frame and wires the seek bar to jump between frames.
     */
    private void loadTimeProgressBar() {
        initTimeProgressBar();

        ArrayList<String> unixDates = new ArrayList<>(mRadarTilesData.getObservedTilesDates());
        unixDates.addAll(mRadarTilesData.getProjectedTilesDates());

        // Uses the default locale and time zone, so labels show device local time.
        DateFormat df = new SimpleDateFormat("HH:mm");
        String[] dateStrings = new String[mTilesCount];
        for (int i = 0; i < mTilesCount; i++) {
            // Dates arrive as unix seconds in strings, and appending "000" turns them into
            // milliseconds. For example, "60" becomes 60000.
            Date date = new Date(Long.parseLong(unixDates.get(i) + "000"));
            dateStrings[i] = df.format(date);
        }

        mPlayerProgressBar.customTickTexts(dateStrings);
        mPlayerProgressBar.setTickCount(mTilesCount);
        mPlayerProgressBar.setIndicatorTextFormat("${TICK_TEXT}");
        mPlayerProgressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {}

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // Stops ticks while dragging so the animator does not move the thumb under the
                // finger.
                pauseRadarAnimation();
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // On release, hides the frame at the old index, shows the frame at the thumb
                // position, and resumes ticking unless the user had paused.
                Layer layerActual = mMapStyle.getLayer(RADAR_MAP_LAYER_ID + "_" + mTilesIndex);
                assert layerActual != null;
                layerActual.setProperties(PropertyFactory.rasterOpacity(0.0f));

                mTilesIndex = indicatorSeekBar.getProgress();

                Layer layerToShow = mMapStyle.getLayer(RADAR_MAP_LAYER_ID + "_" + mTilesIndex);
                assert layerToShow != null;
                layerToShow.setProperties(PropertyFactory.rasterOpacity(1.0f));

                if (!mTilesAnimatorPaused) {
                    startRadarAnimation();
                }
            }
        });
    }

    private void initTimeProgressBar() {
        mPlayerProgressBar.setMin(0.0f);
        // Max is count minus one so progress values are frame indices; with 27 frames the range is
        // 0 to 26.
        mPlayerProgressBar.setMax(mTilesCount - 1);
    }

    void showLayers() {
        // The guard skips layer lookups before any frame has been shown or built.
        if (mTilesIndex != -1 && mTilesCount > 0) {
            Layer layer = mMapStyle.getLayer(RADAR_MAP_LAYER_ID + "_" + mTilesIndex);
            assert layer != null;
            layer.setProperties(PropertyFactory.rasterOpacity(1.0f));
        }

        startRadarAnimation();
    }

    void hideLayers() {
        pauseRadarAnimation();

        if (mTilesIndex != -1 && mTilesCount > 0) {
            Layer layer = mMapStyle.getLayer(RADAR_MAP_LAYER_ID + "_" + mTilesIndex);
            assert layer != null;
            layer.setProperties(PropertyFactory.rasterOpacity(0.0f));
        }
    }

    /**
     * Acts only once the map is loaded and while no chain runs and the user has not paused. The
     * run-flag check is what prevents two tick chains.
     */
    public void startRadarAnimation() {
        if (isAdded() && mHandler != null && mMapLoaded && !mTilesAnimatorRun && !mTilesAnimatorPaused) {
            mTilesAnimatorRun = true;
            mHandler.postDelayed(mTilesAnimator, ANIMATION_DELAY);
        }
    }

    /**
     * Clears the run flag but not the paused flag, so an automatic resume through
     * startRadarAnimation stays possible unless the user paused.
     */
    public void pauseRadarAnimation() {
        mTilesAnimatorRun = false;
        mHandler.removeCallbacks(mTilesAnimator);
    }

    /**
     * Shows the current frame, restarts ticking and reveals the player controls.
     */
    private void showRadarAnimations() {
        showLayers();
        mPlayerContainer.setVisibility(View.VISIBLE);
        mPlayerProgressBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Stops ticking, hides the current frame and the player controls while loading.
     */
    private void hideRadarAnimations() {
        hideLayers();
        mPlayerContainer.setVisibility(View.GONE);
        mPlayerProgressBarContainer.setVisibility(View.GONE);
    }

    private void setupRefreshImageAnimation() {
        // One full turn every 2 seconds around the image centre, repeating forever. It is
        // cancelled right after attaching so the spinner stays idle until startUpdateLoading.
        mRotateAnimation = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration((long)2.0 * 1000);
        mUpdateImage.setAnimation(mRotateAnimation);
        mRotateAnimation.cancel();
    }

    private void startUpdateLoading(String pMessage) {
        hideRadarAnimations();

        // An empty message keeps whatever text the indicator already shows.
        if(!pMessage.equals("")) {
            mUpdateMessage.setText(pMessage);
        }

        if (mUpdatingIndicator != null && mUpdateImage != null) {
            mUpdatingIndicator.setVisibility(View.VISIBLE);
            mUpdateImage.startAnimation(mRotateAnimation);
        }
    }

    private void stopUpdateLoading() {
        // Runs only while the fragment is added, since its views may otherwise be gone. Index -1
        // makes the next tick start at frame 0 without hiding anything.
        if (isAdded()) {
            mRotateAnimation.cancel();
            mUpdatingIndicator.setVisibility(View.GONE);
            mTilesIndex = -1;
            showRadarAnimations();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick and reload so the animator cannot touch the map or views
        // after destruction.
        pauseRadarAnimation();
        mHandler.removeCallbacksAndMessages(null);
    }
}
