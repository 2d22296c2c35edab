/*
 * Hosts the app's main dashboard: four fragments (fields, market, maps, settings) are all attached
 * once to their own containers, and the bottom navigation bar switches between them by showing one
 * container and hiding the rest. The int mSelectedSection is shared state that decides which
 * toolbar menu items and header ad are shown, which screen name is tracked, and what the back
 * button does. The toolbar menu can be created after onCreate, so its setup reapplies the current
 * section and every menu update checks for a null mMenu. Whether the market tab exists depends on
 * per-user stored flags and on callbacks from FieldsFragment and MarketFragment. Text typed in the
 * search panel goes straight to FieldsFragment as a filter.
 */
package com.minerix.boosteragro.controllers.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.dashboard.fields.FieldsFragment;
import com.minerix.boosteragro.controllers.dashboard.maps.MapsFragment;
import com.minerix.boosteragro.controllers.dashboard.market.MarketFragment;
import com.minerix.boosteragro.controllers.dashboard.settings.SettingsFragment;
import com.minerix.boosteragro.controllers.fields.manager.AddFieldActivity;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.data.UserPlanManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.advertising.Advertisement;
import com.minerix.boosteragro.models.advertising.Tracking;
import com.minerix.boosteragro.models.screen.ScreenSetup;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.minerix.boosteragro.utils.ConnectionsManager;
import com.minerix.boosteragro.utils.ContactCarrier;
import com.minerix.boosteragro.utils.WebManager;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.mapbox.android.telemetry.TelemetryEnabler;
import com.mapbox.mapboxsdk.Mapbox;

public class DashboardActivity extends AppCompatActivity implements FieldsFragment.FieldsFragmentListener, MarketFragment.MarketFragmentListener {

    /**
     * SCREEN is both the key for the stored header ad and the screen name written into each ad
     * Tracking; SCREEN_POPUP is only handed to AdvertisingManager when the header ad is loaded.
     */
    private static final String SCREEN = "rainfall_map_header";
    private static final String SCREEN_POPUP = "rainfall_map_header_popup";

    /**
     * Screen names sent as "screen_view" events; the maps section has no name and sends no such
     * event.
     */
    private static final String DASHBOARD = "Dashboard";
    private static final String MARKET = "Market";
    private static final String SETTINGS = "Settings";

    /**
     * Prefix for the per-user keys in LocalDataManager, so each user keeps separate flags; with id
     * "42" the units flag is stored as "42_units_changed".
     */
    private String mUserId;
    private BottomNavigationView mBottomNavigationView;
    private RelativeLayout mToolbarContainer;
    private LinearLayout mSearchPanel;
    private TextView mSearchInput;
    private ImageView mAdvertisementContainer;
    /**
     * Stays null until onCreateOptionsMenu runs, which can be after the first tab selection, hence
     * the null checks wherever items are toggled.
     */
    private Menu mMenu;

    private AdvertisingManager mAdvertisingManager;
    private LocalDataManager mLocalDataManager;
    private Advertisement mAdvertisement;
    /**
     * The "orders" screen setup supplies the market tab title, its icon URL and the info popup
     * text; when it is null the tab keeps its default title and icon and the info dialog is not
     * shown.
     */
    private ScreenSetup mMarketScreenSetup = null;
    private FirebaseTracker mFirebaseTracker;
    private Dialogs mDialogs;
    private Context mContext;

    /**
     * Kept in a field because the navigation listener, the search watcher and the menu setup all
     * call into it; the other fragments are only referenced locally.
     */
    private FieldsFragment mFieldsFragment;

    /**
     * Small "new" badges on the market and maps tabs; each is hidden for good once its tab has
     * been opened.
     */
    private RelativeLayout mOrdersNewPromotionLabel, mMapsNewFeatureLabel;

    private static final String INTERSTICIAL_AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private InterstitialAd mAdMobInterstitial;

    /**
     * 0 fields, 1 market, 2 maps, 3 settings; it starts at 0, so the first menu setup, back press
     * and screen tracking all treat fields as the current section.
     */
    private int mSelectedSection = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);

        // Set up before setupBottomNavigationBar attaches MapsFragment, since Mapbox map views
        // need the instance created with the access token first.
        Mapbox.getInstance(DashboardActivity.this, getString(R.string.mapbox_access_token));

        mToolbarContainer = findViewById(R.id.DA_toolbar_container);
        mSearchPanel = findViewById(R.id.DM_search_panel);
        mSearchInput = findViewById(R.id.DM_search_input);
        mAdvertisementContainer = findViewById(R.id.DA_top_corner_ad_container);
        mOrdersNewPromotionLabel = findViewById(R.id.D_orders_new_promotion_label);
        mMapsNewFeatureLabel = findViewById(R.id.D_maps_new_promotion_label);
        mBottomNavigationView = findViewById(R.id.D_navigation_bar);
        mContext = this;

        mLocalDataManager = LocalDataManager.getInstance();
        mAdvertisingManager = AdvertisingManager.getInstance();
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);
        mMarketScreenSetup = mLocalDataManager.getScreenSetup("orders");

        // The stored value is a string; Boolean.parseBoolean returns false for null or anything
        // other than "true", so a user with no stored flag loses the market tab. If the tab is
        // missing from the menu, the whole menu is rebuilt; otherwise only its title and icon are
        // updated.
        if (Boolean.parseBoolean(mLocalDataManager.getUserDataParam(mUserId + "_show_contractors_tool", mContext))) {
            if (mBottomNavigationView.getMenu().findItem(R.id.market) == null) {
                rebuildCompleteBottomNavigationMenu();
            } else if (mMarketScreenSetup != null) {
                mBottomNavigationView.getMenu().findItem(R.id.market).setTitle(mMarketScreenSetup.getName());
                loadMarketMenuOptionIcon();
            }

            // The badge appears only while the "_show_market_new_feature_label" key has never been
            // stored; opening the market stores "false", and any stored value keeps it hidden.
            mOrdersNewPromotionLabel.setVisibility(View.INVISIBLE);
            if (mLocalDataManager.getUserDataParam(mUserId + "_show_market_new_feature_label", mContext) == null) {
                mOrdersNewPromotionLabel.setVisibility(View.VISIBLE);
            }
        } else {
            mBottomNavigationView.getMenu().removeItem(R.id.market);
        }

        // Reads user_id from storage again; it is the same value already held in mUserId.
        boolean mustShowRadarMap = UserPlanManager.getInstance().mustShowRadarMap(mLocalDataManager.getUserDataParam("user_id", mContext), mContext);

        String showMapsNewFeatureLabel = mLocalDataManager.getUserDataParam(mUserId + "_show_maps_new_feature_label", mContext);

        // The maps badge follows the same rule as the market one, but only for users who get the
        // radar map.
        if (mustShowRadarMap && showMapsNewFeatureLabel == null) {
            mMapsNewFeatureLabel.setVisibility(View.VISIBLE);
        }

        if (mustShowRadarMap) {
            mBottomNavigationView.getMenu().findItem(R.id.maps).setIcon(R.drawable.ic_action_rainfall_satellite_white);
        }

        // The stored ad may be null; loadHeaderAdvertisement gets it anyway, and the container
        // stays hidden on every section except maps.
        mAdvertisement = mLocalDataManager.getAdvertisement(SCREEN);
        mAdvertisingManager.loadHeaderAdvertisement(SCREEN_POPUP, mAdvertisement, mAdvertisementContainer, mContext);

        // Attaches all four fragments and installs the tab listener before the toolbar and search
        // input are wired, so the search watcher already has mFieldsFragment to call.
        setupBottomNavigationBar();
        setupActionBar();
        setupSearchInput();

        mDialogs = Dialogs.getInstance();

        // A new interstitial is requested on each creation; the listener below shows it as soon as
        // it loads, but only if the activity is in the foreground then.
        mAdMobInterstitial = new InterstitialAd(DashboardActivity.this);
        mAdMobInterstitial.setAdUnitId(INTERSTICIAL_AD_UNIT);
        mAdMobInterstitial.loadAd(new AdRequest.Builder().build());
        mAdMobInterstitial.setAdListener(mAdMobIntersticialListener);

        mFirebaseTracker = FirebaseTracker.getInstance(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mapbox telemetry is switched off again on every resume, not only once at startup.
        TelemetryEnabler.updateTelemetryState(TelemetryEnabler.State.DISABLED);

        // Sends ad trackings that AdvertisingManager still holds.
        mAdvertisingManager.executePendingTrackings(mContext);

        // Re-sends the current section's screen_view each time the activity comes back to the
        // foreground.
        trackScreenView();

        showWebFromPush();
    }

    /**
     * Opens a page that push handling stored in BoosterAgro; an empty string means there is none.
     * The stored URL is cleared before the page opens, so each URL is shown only once. A
     * "{user_id}" placeholder is replaced by the current id, e.g. "{user_id}" with id 42 becomes
     * "42".
     */
    private void showWebFromPush() {
        String noticeWebUrl = BoosterAgro.getInstance().getOneSignalWebUrl();

        if (!noticeWebUrl.equals("")) {
            BoosterAgro.getInstance().setOneSignalWebUrl("");
            WebManager.getInstance().showInAppWebPage(noticeWebUrl.replace("{user_id}", mUserId), mContext);
        }
    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.app_name));
        }
    }

    /**
     * All four fragments are committed here, so each keeps its state while hidden; the commits run
     * asynchronously, which is why the listener checks isAdded() before calling into a fragment.
     */
    private void setupBottomNavigationBar() {
        final FrameLayout fieldsContainer = findViewById(R.id.D_fragment_container_fields);
        final FrameLayout marketOrdersContainer = findViewById(R.id.D_fragment_container_market);
        final FrameLayout mapsContainer = findViewById(R.id.D_fragment_container_maps);
        final FrameLayout settingsContainer = findViewById(R.id.D_fragment_container_settings);

        mFieldsFragment = new FieldsFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.D_fragment_container_fields, mFieldsFragment);
        fragmentTransaction.commit();

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.D_fragment_container_market, new MarketFragment());
        fragmentTransaction.commit();

        // Kept in a final local so the tab listener can reach it; it is not stored in a field.
        final MapsFragment mapsFragment = new MapsFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.D_fragment_container_maps, mapsFragment);
        fragmentTransaction.commit();

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.D_fragment_container_settings, new SettingsFragment());
        fragmentTransaction.commit();

        // Each case records the section, shows its container, sets the header ad and toolbar
        // items, and tracks the screen. Leaving maps pauses the radar animation.
        mBottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.fields:
                    mSelectedSection = 0;
                    setSectionsVisibility(fieldsContainer, marketOrdersContainer, mapsContainer, settingsContainer);

                    mAdvertisementContainer.setVisibility(View.GONE);

                    if (mMenu != null) {
                        if (mFieldsFragment.isAdded()) {
                            // The search item is shown only when FieldsFragment says so; it stays
                            // unchanged if the fragment is not attached yet.
                            if (mFieldsFragment.mustFieldsSearcherBeVisible()) {
                                mMenu.getItem(0).setVisible(true);
                            } else {
                                mMenu.getItem(0).setVisible(false);
                            }
                        }

                        mMenu.getItem(1).setVisible(true);
                        mMenu.getItem(2).setVisible(false);
                    }

                    // Another screen stores "_units_changed" when units change; it is consumed
                    // once here by deleting it and reloading the field cards, so they show the new
                    // units.
                    if (mLocalDataManager.getUserDataParam(mUserId + "_units_changed", mContext) != null) {
                        mLocalDataManager.deleteUserDataParam(mUserId + "_units_changed", mContext);

                        if (mFieldsFragment != null) {
                            forceFieldsLoad();
                        }
                    }

                    if (mapsFragment.isAdded() && mapsFragment.mustShowRadarMap()) {
                        mapsFragment.pauseRadarMapAnimation();
                    }

                    mFirebaseTracker.trackEvent("screen_view", "screen_name", DASHBOARD);
                    break;

                case R.id.market:
                    mSelectedSection = 1;
                    setSectionsVisibility(marketOrdersContainer, fieldsContainer, mapsContainer, settingsContainer);

                    mAdvertisementContainer.setVisibility(View.GONE);

                    if (mMenu != null) {
                        mMenu.getItem(0).setVisible(false);
                        mMenu.getItem(1).setVisible(false);
                        mMenu.getItem(2).setVisible(true);
                    }

                    // The first visit stores "false" for the badge key, so the badge also stays
                    // hidden on later launches.
                    if (mOrdersNewPromotionLabel.getVisibility() == View.VISIBLE) {
                        mLocalDataManager.storeUserDataParam(mUserId + "_show_market_new_feature_label", String.valueOf(false), mContext);
                        mOrdersNewPromotionLabel.setVisibility(View.INVISIBLE);
                    }

                    if (mapsFragment.isAdded() && mapsFragment.mustShowRadarMap()) {
                        mapsFragment.pauseRadarMapAnimation();
                    }

                    mFirebaseTracker.trackEvent("screen_view", "screen_name", MARKET);
                    break;

                case R.id.maps:
                    mSelectedSection = 2;
                    setSectionsVisibility(mapsContainer, fieldsContainer, marketOrdersContainer, settingsContainer);

                    // The header ad appears only on maps and only if it has at least one image
                    // URL; each selection records a new Tracking stamped with the current time.
                    if (mAdvertisement != null && mAdvertisement.getImageUrls().size() > 0) {
                        mAdvertisementContainer.setVisibility(View.VISIBLE);
                        Tracking tracking = new Tracking(SCREEN, System.currentTimeMillis());
                        mAdvertisingManager.trackAdvertisement(tracking, mUserId);
                    }

                    if (mMenu != null) {
                        mMenu.getItem(0).setVisible(false);
                        mMenu.getItem(1).setVisible(false);
                        mMenu.getItem(2).setVisible(false);
                    }

                    if (mMapsNewFeatureLabel.getVisibility() == View.VISIBLE) {
                        mLocalDataManager.storeUserDataParam(mUserId + "_show_maps_new_feature_label", String.valueOf(false), mContext);
                        mMapsNewFeatureLabel.setVisibility(View.INVISIBLE);
                    }

                    // Maps gets the current field list for its markers, or null if there is no
                    // fields fragment. The map data load is posted 200 ms later on the main
                    // thread, so it runs after this selection has been applied and the maps
                    // container is visible.
                    if (mapsFragment.isAdded()) {
                        if (mFieldsFragment != null) {
                            mapsFragment.setupNewMarkers(mFieldsFragment.getFields());
                        } else {
                            mapsFragment.setupNewMarkers(null);
                        }

                        new Handler().postDelayed(mapsFragment::loadMapData, 200);
                    }
                    break;

                case R.id.settings:
                    mSelectedSection = 3;
                    setSectionsVisibility(settingsContainer, fieldsContainer, marketOrdersContainer, mapsContainer);

                    mAdvertisementContainer.setVisibility(View.GONE);

                    if (mMenu != null) {
                        mMenu.getItem(0).setVisible(false);
                        mMenu.getItem(1).setVisible(false);
                        mMenu.getItem(2).setVisible(false);
                    }

                    if (mapsFragment.isAdded() && mapsFragment.mustShowRadarMap()) {
                        mapsFragment.pauseRadarMapAnimation();
                    }

                    mFirebaseTracker.trackEvent("screen_view", "screen_name", SETTINGS);
                    break;
            }

            // Returning true lets the bar mark the tapped item as selected.
            return true;
        });

        // Labels stay visible on every tab, and items do not shift sideways when one is selected.
        mBottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        mBottomNavigationView.setItemHorizontalTranslationEnabled(false);
    }

    /**
     * Sends the same screen names as the tab listener; section 2 sends nothing, as in the
     * listener.
     */
    private void trackScreenView() {
        switch (mSelectedSection) {
            case 0:
                mFirebaseTracker.trackEvent("screen_view", "screen_name", DASHBOARD);
                break;
            case 1:
                mFirebaseTracker.trackEvent("screen_view", "screen_name", MARKET);
                break;
            case 3:
                mFirebaseTracker.trackEvent("screen_view", "screen_name", SETTINGS);
                break;
        }
    }

    /**
     * The first view is shown and the other three are set GONE, so hidden sections take no layout
     * space; callers pass the chosen container first.
     */
    private void setSectionsVisibility(View firstVisibleLayout, View secondInvisibleLayout, View thirdInvisibleLayout, View fourthInvisibleLayout) {
        firstVisibleLayout.setVisibility(View.VISIBLE);
        secondInvisibleLayout.setVisibility(View.GONE);
        thirdInvisibleLayout.setVisibility(View.GONE);
        fourthInvisibleLayout.setVisibility(View.GONE);
    }

    /**
     * Reloads the field cards only once the fragment is attached; before that the call is skipped.
     */
    private void forceFieldsLoad() {
        if (mFieldsFragment.isAdded()) {
            mFieldsFragment.loadCardsInterface();
        }
    }

    /**
     * Replaces the item with an ImageView action view so its padding, in pixels, sets the icon
     * size; e.g. (20, 10) gives 20 px left, top and bottom and 10 px right. Action views do not
     * route clicks to onOptionsItemSelected, so the click listener forwards them.
     */
    private void setMenuItemSize(final MenuItem menuItem, int padding, int rightPadding) {
        ImageView actionView = new ImageView(mContext);
        actionView.setImageDrawable(menuItem.getIcon());
        actionView.setPadding(padding, padding, rightPadding, padding);
        menuItem.setActionView(actionView);
        actionView.setOnClickListener(clickedView -> DashboardActivity.this.onOptionsItemSelected(menuItem));
    }

    /**
     * Acts only on the market section, and only when the inflater and the market screen setup are
     * both available; otherwise nothing is shown.
     */
    public void showInfoDialog() {
        if (mSelectedSection == 1) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogRootView = null;

            if (inflater != null) {
                dialogRootView = inflater.inflate(R.layout.home_info_dialog, null);
            }

            if (dialogRootView != null && mMarketScreenSetup != null) {
                TextView dialogBody = dialogRootView.findViewById(R.id.HID_body_text);
                dialogBody.setText(mMarketScreenSetup.getInfoPopupBody());

                // Each button hands off to ContactCarrier with string resources: WhatsApp and
                // phone go to the market number, email to the orders address.
                View whatsApp = dialogRootView.findViewById(R.id.HID_whatsapp);
                whatsApp.setOnClickListener(clickedView -> ContactCarrier.getInstance().sendWhatsApp(mContext, getString(R.string.phone_market), getString(R.string.admin_message_no_plan)));

                View phone = dialogRootView.findViewById(R.id.HID_call);
                phone.setOnClickListener(clickedView -> ContactCarrier.getInstance().call(mContext, R.string.phone_market));

                View mail = dialogRootView.findViewById(R.id.HID_email);
                mail.setOnClickListener(clickedView -> ContactCarrier.getInstance().sendEmail(mContext, R.string.send_email, R.string.email_orders, R.string.admin_subject_contact, R.string.admin_message_contact));

                // The close button's callback does nothing; the dialog just closes.
                Dialogs.getInstance().getSingleButtonCustomViewDialog(mMarketScreenSetup.getInfoPopupTitle(), dialogRootView, getString(R.string.close_lower_case), mContext, () -> {
                }).show();
            }
        }
    }

    /**
     * On fields the activity finishes; on any other section, selecting fields runs the tab
     * listener exactly as a tap would.
     */
    @Override
    public void onBackPressed() {
        if (mSelectedSection == 0) {
            finish();
        } else {
            mBottomNavigationView.setSelectedItemId(R.id.fields);
        }
    }

    /**
     * Stores the menu, wraps its first three items in padded action views, then applies the
     * current section, because this can run after a tab was already chosen. The same three indexes
     * are used by the tab listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);

        mMenu = menu;

        if (mMenu != null) {
            setMenuItemSize(menu.getItem(0), 20, 10);
            setMenuItemSize(mMenu.getItem(1), 9, 12);
            setMenuItemSize(mMenu.getItem(2), 14, 12);

            setupSectionMenu();
        }

        // Reapplies a search that is still open, e.g. when the menu is recreated while the panel
        // shows text.
        checkSearchPanel();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Swaps the toolbar for the search panel and focuses the input; the focus listener
            // then opens the keyboard.
            case R.id.DM_search_button:
                mSearchPanel.setVisibility(View.VISIBLE);
                mSearchInput.requestFocus();
                mToolbarContainer.setVisibility(View.GONE);
                break;
            case R.id.DM_add_field_button:
                // Adding a field needs a connection; offline, a connection error dialog is shown
                // instead.
                if (ConnectionsManager.isInternetConnected(mContext)) {
                    startActivity(new Intent(DashboardActivity.this, AddFieldActivity.class));
                } else {
                    mDialogs.showCustomCodeDialog(WebServicesManager.CONNECTION_ERROR, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                }
                break;
            case R.id.DM_info_button:
                showInfoDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Mirrors the tab listener's per-section menu items and header ad, without tracking events or
     * fragment calls. For maps it also records an ad Tracking. It needs mMenu set, so it is only
     * called from onCreateOptionsMenu.
     */
    private void setupSectionMenu() {
        switch (mSelectedSection) {
            case 0:
                mAdvertisementContainer.setVisibility(View.GONE);

                if (mFieldsFragment.isAdded()) {
                    if (mFieldsFragment.mustFieldsSearcherBeVisible()) {
                        mMenu.getItem(0).setVisible(true);
                    } else {
                        mMenu.getItem(0).setVisible(false);
                    }
                }

                mMenu.getItem(1).setVisible(true);
                mMenu.getItem(2).setVisible(false);
                break;
            case 1:
                mAdvertisementContainer.setVisibility(View.GONE);
                mMenu.getItem(0).setVisible(false);
                mMenu.getItem(1).setVisible(false);
                mMenu.getItem(2).setVisible(true);
                break;
            case 2:
                if (mAdvertisement != null && mAdvertisement.getImageUrls().size() > 0) {
                    mAdvertisementContainer.setVisibility(View.VISIBLE);
                    Tracking tracking = new Tracking(SCREEN, System.currentTimeMillis());
                    mAdvertisingManager.trackAdvertisement(tracking, mUserId);
                }

                mMenu.getItem(0).setVisible(false);
                mMenu.getItem(1).setVisible(false);
                mMenu.getItem(2).setVisible(false);
                break;
            case 3:
                mAdvertisementContainer.setVisibility(View.GONE);
                mMenu.getItem(0).setVisible(false);
                mMenu.getItem(1).setVisible(false);
                mMenu.getItem(2).setVisible(false);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * Hides the keyboard using the given view's window token, then clears the input, which fires
     * the watcher with empty text and resets the fields filter before the toolbar comes back.
     */
    public void closeSearchPanel(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        mSearchInput.setText("");
        mSearchPanel.setVisibility(View.GONE);
        mToolbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard request is posted, so it runs after the focus change has been applied; the
     * listener runs on both gaining and losing focus.
     */
    public void setupSearchInput() {
        mSearchInput.addTextChangedListener(mOnSearchInputChange);

        mSearchInput.setOnFocusChangeListener((View view, boolean hasFocus) -> mSearchInput.post(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mSearchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }));
    }

    /**
     * Every text change is passed to FieldsFragment as a search query; changes made before the
     * fragment is attached are dropped.
     */
    TextWatcher mOnSearchInputChange = new TextWatcher() {
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (mFieldsFragment.isAdded()) {
                mFieldsFragment.searchField(text);
            }
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Called through the FieldsFragment listener: if the panel is open with text, the filter is
     * run again on the current text. The focus calls then drop the input's current focus without
     * stopping a later touch from focusing it again.
     */
    @Override
    public void checkSearchPanel() {
        if (mSearchPanel.getVisibility() == View.VISIBLE && mSearchInput.getText().length() > 0) {
            mOnSearchInputChange.onTextChanged(mSearchInput.getText(), 0, 0, 0);
            mSearchInput.setFocusable(false);
            mSearchInput.setFocusableInTouchMode(true);
        }
    }

    /**
     * Ignored outside the fields section, so another section's menu is not changed by a fields
     * update.
     */
    @Override
    public void setFieldsSearcherVisible(boolean visible) {
        if (mMenu != null && mSelectedSection == 0) {
            mMenu.getItem(0).setVisible(visible);
        }
    }

    /**
     * Showing the market rebuilds the whole menu only if its item is missing; hiding removes the
     * item and its badge. The null check covers calls that come before onCreate has looked up the
     * bar.
     */
    @Override
    public void setMarketFeatureVisible(boolean visible) {
        if (mBottomNavigationView != null) {
            if (visible) {
                if (mBottomNavigationView.getMenu().findItem(R.id.market) == null) {
                    rebuildCompleteBottomNavigationMenu();
                }
            } else {
                mBottomNavigationView.getMenu().removeItem(R.id.market);
                mOrdersNewPromotionLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the menu and adds the four items again; all get order 0, so they appear in insertion
     * order: fields, market, maps, settings. The market title and icon come from the screen setup
     * when one is loaded.
     */
    private void rebuildCompleteBottomNavigationMenu() {
        mBottomNavigationView.getMenu().clear();
        mBottomNavigationView.getMenu().add(0, R.id.fields, 0, getString(R.string.fields)).setIcon(R.drawable.ic_action_my_fields_white);
        mBottomNavigationView.getMenu().add(0, R.id.market, 0, getString(R.string.market)).setIcon(R.drawable.ic_action_market);

        if (mMarketScreenSetup != null) {
            mBottomNavigationView.getMenu().findItem(R.id.market).setTitle(mMarketScreenSetup.getName());
            loadMarketMenuOptionIcon();
        }

        mBottomNavigationView.getMenu().add(0, R.id.maps, 0, getString(R.string.rainfalls)).setIcon(R.drawable.ic_action_rainfall_white);
        mBottomNavigationView.getMenu().add(0, R.id.settings, 0, getString(R.string.my_account)).setIcon(R.drawable.ic_action_my_account_white);

        mBottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        mBottomNavigationView.setItemHorizontalTranslationEnabled(false);
    }

    /**
     * Loads the icon asynchronously through LocalDataManager; it reads mMarketScreenSetup without
     * a check, so callers only call it when the setup is non-null. A failed load keeps the current
     * icon.
     */
    private void loadMarketMenuOptionIcon() {
        mLocalDataManager.getImage(mLocalDataManager.getScreensSetupsDataFolderPath(), mMarketScreenSetup.getIconUrl(), new LocalDataManager.ImageLoaderListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                BitmapDrawable icon = new BitmapDrawable(getResources(), bitmap);

                // The item is gone when the fields reply removed the market while the icon loaded.
                MenuItem marketItem = mBottomNavigationView.getMenu().findItem(R.id.market);
                // The item is looked up again here because the menu may have been rebuilt or lost
                // its market item since the load began.
                if (marketItem != null) {
                    marketItem.setIcon(icon);
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * The new setup replaces the stored one, so the info dialog also uses its text; the tab is
     * renamed and its icon reloaded only if the market item is currently in the menu.
     */
    @Override
    public void onScreenSetupUpdated(ScreenSetup updatedScreenSetup) {
        mMarketScreenSetup = updatedScreenSetup;

        if (mBottomNavigationView != null && mBottomNavigationView.getMenu().findItem(R.id.market) != null) {
            mBottomNavigationView.getMenu().findItem(R.id.market).setTitle(mMarketScreenSetup.getName());
            loadMarketMenuOptionIcon();
        }
    }

    /**
     * Only the loaded event is handled; the other callbacks are left empty.
     */
    private AdListener mAdMobIntersticialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Only show the interstitial while the activity is in the foreground
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                mAdMobInterstitial.show();
            }
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdOpened() {

        }
    };
}
