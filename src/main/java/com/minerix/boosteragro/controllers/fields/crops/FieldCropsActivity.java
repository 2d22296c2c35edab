/*
 * Shows the crop lots of the field held by BoosterAgro as a searchable card list, backed by a
 * per-user local cache and refreshed from the crops web service. onCreate wires views, singletons
 * and ads and reads the "field_have_crops" extra. Each onResume makes sure an adapter exists, then
 * calls loadCrops, which fills mCrops from the cache, decides whether to download, and passes the
 * result to loadCropsList and loadCropsListAdapter. mCrops is the shared list that the download,
 * delete and search paths replace or edit before rebuilding the adapter from it. Card callbacks
 * put the chosen crop on BoosterAgro before starting the next activity.
 */
package com.minerix.boosteragro.controllers.fields.crops;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.dashboard.searchFilters.FieldsFilterByName;
import com.minerix.boosteragro.controllers.dashboard.searchFilters.FieldsFilterByNameStrict;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.advertising.Advertisement;
import com.minerix.boosteragro.models.advertising.Tracking;
import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.minerix.boosteragro.utils.ConnectionsManager;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.minerix.boosteragro.webservices.DeleteCropService;
import com.minerix.boosteragro.webservices.GetCropsService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * The cards adapter calls back into this activity for a card press and for the edit, reuse and
 * delete menu entries of each card.
 */
public class FieldCropsActivity extends AppCompatActivity implements CropCardsAdapter.CropCardAdapterListener {

    /**
     * Key used to fetch this screen's advertisement from the local cache and to tag its tracking
     * events.
     */
    private static final String SCREEN = "field_crops";
    private static final String SCREEN_POPUP = "field_crops_popup";

    private static final String INTERSTICIAL_AD_UNIT = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String BANNER_AD_UNIT = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * Stays null until the user has pressed a crop card once; the flag is stored per user, so it
     * survives restarts. While it is null and there is exactly one crop, the press-card hint is
     * shown.
     */
    private String mCropCardPressed = null;


    // Views:
    private RecyclerView mCropsList;
    private RelativeLayout mTitleHeader;
    private RelativeLayout mAddCropIndicatorContainer;
    private RelativeLayout mPressCardIndicatorContainer;
    private ImageView mAdvertisementContainer;

    // Classes:
    private Context mContext;
    private Dialogs mDialogs;
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private AdvertisingManager mAdvertisingManager;
    private ProgressDialog mProgressDialog;

    private CropCardsAdapter mCropsAdapter;
    private Advertisement mAdvertisement;

    private InterstitialAd mAdMobInterstitial;
    private FirebaseTracker mFirebaseTracker;

    // Arrays:
    private ArrayList<Crop> mCrops;

    // Models:

    private Field mField;

    // Variables:
    private String mUserId;
    /**
     * Starts from the intent extra and is then set by each successful download. While it is false
     * and no forced load is pending, loadCrops neither reads the cache nor calls the server.
     */
    private boolean mFieldHaveCrops;

    // Filters
    private final FieldsFilterByName mFilterByName = new FieldsFilterByNameStrict();

    /**
     * True until the first successful download in this instance. It forces that download and a
     * rebuild of the adapter, so cached data is refreshed once per screen.
     */
    private boolean firstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.field_crops_activity);

        mCropsList = findViewById(R.id.FCA_crops_list);
        mTitleHeader = findViewById(R.id.FCA_title_header);
        mAddCropIndicatorContainer = findViewById(R.id.FCA_add_crop_indicator_container);
        mPressCardIndicatorContainer = findViewById(R.id.FCA_press_crop_card_indicator_container);
        mAdvertisementContainer = findViewById(R.id.FCA_ad_container);

        FrameLayout adMobBannerContainer = findViewById(R.id.FCA_ad_mob_banner_container);

        mContext = this;
        mLocalDataManager = LocalDataManager.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();
        mAdvertisingManager = AdvertisingManager.getInstance();

        // A missing key defaults to false, which hides the header ad and skips loading in
        // loadCrops.
        mFieldHaveCrops = getIntent().getExtras().getBoolean("field_have_crops", false);

        mAdvertisement = mLocalDataManager.getAdvertisement(SCREEN);
        // The header ad is loaded even for a field without crops. It is hidden right after, and
        // onResume or setupViewsVisibility show it again once crops exist.
        mAdvertisingManager.loadHeaderAdvertisement(SCREEN_POPUP, mAdvertisement, mAdvertisementContainer, mContext);

        if (!mFieldHaveCrops) {
            mAdvertisementContainer.setVisibility(View.GONE);
        }

        // The user id prefixes the crop cache keys and the crop_card_pressed flag, so each user
        // has separate data.
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);

        mField = BoosterAgro.getInstance().getField();

        setupActionBar();

        mCrops = new ArrayList<>();

        mCropCardPressed = mLocalDataManager.getUserDataParam(mUserId + "_crop_card_pressed", mContext);

        mDialogs = Dialogs.getInstance();
        // A dialog is created and cancelled at once so that mProgressDialog is never null when
        // showProgressDialog or hideProgressDialog first run.
        mProgressDialog = mDialogs.getProgressDialog(getString(R.string.loading_your_crops), mContext);
        mProgressDialog.cancel();

        mAdMobInterstitial = new InterstitialAd(this);
        mAdMobInterstitial.setAdUnitId(INTERSTICIAL_AD_UNIT);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobInterstitial.loadAd(adRequest);
        // The listener shows the interstitial only if the activity is resumed when the ad finishes
        // loading.
        mAdMobInterstitial.setAdListener(mAdMobIntersticialListener);

        AdvertisingManager.getInstance().loadAdMobBanner(adMobBannerContainer, BANNER_AD_UNIT, mContext);

        mFirebaseTracker = FirebaseTracker.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One tracking event is sent on every resume while the ad has images and the field has
        // crops.
        if (!mAdvertisement.getImageUrls().isEmpty() && mFieldHaveCrops) {
            mAdvertisementContainer.setVisibility(View.VISIBLE);
            Tracking tracking = new Tracking(SCREEN, System.currentTimeMillis());
            mAdvertisingManager.trackAdvertisement(tracking, mUserId);
        }

        // loadCropsList reads mCropsAdapter.getItemCount(), so an adapter, empty at first, must
        // exist before loadCrops runs.
        if (mCropsAdapter == null) {
            loadCropsListAdapter();
        }
        loadCrops();
        mFirebaseTracker.trackEvent("screen_view", "screen_name", "Field Crops");
    }

    /**
     * With no crops and no forced load, only the empty-state views are set. Otherwise an empty
     * mCrops is filled from the cache; an empty cache forces the progress dialog. A download
     * follows on the first run, on a forced load, or while any preview is missing. For example, on
     * a later resume with three cached crops that all have previews, nothing is downloaded.
     */
    private void loadCrops() {
        boolean mustShowLoading = BoosterAgro.getInstance().mustShowLoading();
        if (!mFieldHaveCrops && !mustShowLoading) {
            setupViewsVisibility();
        } else {
            try {
                if (mCrops.isEmpty()) {
                    mCrops = mLocalDataManager.getCrops(mUserId, mField.getId());
                    if (mCrops.size() > 0) {
                        loadCropsList(false);
                    } else {
                        mustShowLoading = true;
                    }
                } else {
                    loadCropsList(false);
                }
                boolean haveCropWithPendingPreview = arePendingCropsPreviews();
                if (firstRun || mustShowLoading || haveCropWithPendingPreview) {
                    downloadCrops(mustShowLoading, haveCropWithPendingPreview);
                }
            } catch (Exception e) {
                e.printStackTrace();
                boolean haveCropWithPendingPreview = arePendingCropsPreviews();
                if (firstRun || mustShowLoading || haveCropWithPendingPreview) {
                    downloadCrops(mustShowLoading, haveCropWithPendingPreview);
                }
            }
        }
    }

    /**
     * A lot whose preview URL is an empty string counts as pending, and the first such crop ends
     * the scan. An empty list returns false.
     */
    private boolean arePendingCropsPreviews() {
        for (int i = 0; i < mCrops.size(); i++) {
            if (mCrops.get(i).getLot().getPreviewUrl().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The progress dialog appears only for a forced load. A background refresh updates the list
     * silently.
     */
    private void downloadCrops(boolean mustShowLoading, boolean haveMissingPreviews) {
        if (mustShowLoading) {
            showProgressDialog(getString(R.string.loading_your_crops));
        }
        final String fieldId = mField.getId();
        UnitsConverter unitsConverter = UnitsConverter.getInstance();
        // The request carries the card image size in pixels, 100 by 93 dp converted for this
        // screen's density.
        int width = unitsConverter.fromDpToPx(100, mContext);
        int height = unitsConverter.fromDpToPx(93, mContext);
        mWebServicesManager.getCrops(fieldId, width, height, new GetCropsService.GetCropsServiceListener() {
            @Override
            public void onSuccess(ArrayList<Crop> crops) {
                // The downloaded list replaces mCrops and the cache. mFieldHaveCrops follows it,
                // so an empty result makes the next resume take the no-crops branch.
                mCrops = crops;
                mLocalDataManager.storeCrops(mUserId, fieldId, mCrops);
                mFieldHaveCrops = !mCrops.isEmpty();
                if (!isFinishing()) {
                    // The adapter keeps the list object it was built with. It is rebuilt here when
                    // loading was forced, previews were missing or this is the instance's first
                    // fetch, so the new list and images are shown.
                    boolean reloadAdapter = BoosterAgro.getInstance().mustShowLoading() || haveMissingPreviews || firstRun;
                    loadCropsList(reloadAdapter);
                }
                hideProgressDialog();
                // The global flag is cleared only after reloadAdapter has read it. On error,
                // neither this flag nor firstRun is cleared, so the next resume downloads again.
                BoosterAgro.getInstance().setMustShowLoading(false);
                firstRun = false;
            }

            @Override
            public void onError(int code) {
                hideProgressDialog();
                // The error dialog is shown only when there is nothing on screen. With cached
                // crops, the stale list stays visible without a dialog. mDialogs is set to null in
                // onDestroy, and the reply may arrive after that.
                if (!isFinishing() && mCrops.isEmpty() && mDialogs != null) {
                    mDialogs.showCustomCodeDialog(code, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                }
            }
        });
    }

    /**
     * Visibility is refreshed on every call. The adapter is rebuilt when it is empty or a rebuild
     * is asked for. For example, the adapter made in onResume from an empty mCrops has 0 items, so
     * the first cached load rebuilds it even with reloadAdapter false.
     */
    private void loadCropsList(boolean reloadAdapter) {
        setupViewsVisibility();
        if (mCropsAdapter.getItemCount() == 0 || reloadAdapter) {
            loadCropsListAdapter();
        }
    }

    private void loadCropsListAdapter() {
        // While the search panel has text, only the lots whose name holds it, whatever its case.
        String filter = mFilterByName.getValue().toString().toLowerCase();
        // The adapter gets a new filtered list, not mCrops itself, so later edits to mCrops appear
        // only after this method runs again. For example, the filter "north" keeps a lot named
        // "Wheat North".
        ArrayList<Crop> crops = new ArrayList<>();
        for (Crop crop : mCrops) {
            if (crop.getLot().getName().toLowerCase().contains(filter)) crops.add(crop);
        }
        mCropsAdapter = new CropCardsAdapter(mField.getId(), crops, mContext, this);
        mCropsList.setHasFixedSize(true);
        mCropsList.setAdapter(mCropsAdapter);
        mCropsList.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * Defaults are set first, then overridden by count. With no crops, only the add-crop hint
     * shows. With exactly one crop and no card pressed yet, the press-card hint is added. With two
     * or more, the header and ad show with no hints.
     */
    private void setupViewsVisibility() {
        mTitleHeader.setVisibility(View.VISIBLE);
        mAdvertisementContainer.setVisibility(mAdvertisement.getImageUrls().isEmpty() ? View.GONE : View.VISIBLE);
        mAddCropIndicatorContainer.setVisibility(View.GONE);
        mPressCardIndicatorContainer.setVisibility(View.GONE);
        if (mCrops.isEmpty()) {
            mTitleHeader.setVisibility(View.GONE);
            mAdvertisementContainer.setVisibility(View.GONE);
            mAddCropIndicatorContainer.setVisibility(View.VISIBLE);
        } else if (mCrops.size() == 1 && mCropCardPressed == null) {
            mPressCardIndicatorContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any dialog already showing is dismissed first, so only one progress dialog is on screen at a
     * time.
     */
    protected void showProgressDialog(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = mDialogs.getProgressDialog(message, mContext);
        mProgressDialog.show();
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }
    }

    /**
     * Finds a crop by id in the current mCrops and returns -1 when it is absent; callers must
     * check for -1 before removing.
     */
    private int getCropIndex(String cropId) {
        for (int i = 0; i < mCrops.size(); i++) {
            if (mCrops.get(i).getId().equals(cropId)) {
                return i;
            }
        }
        return -1;
    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && mField != null) {
            actionBar.setTitle(mField.getName());

            // The area is turned into text to drop a trailing ".0". For example, 12.0 shows as "12
            // ha", while 12.5 shows as "12.5 ha". Zero or negative areas show "-".
            if (mField.getArea() > 0) {
                String areaString = "" + mField.getArea();
                if (!areaString.endsWith(".0")) {
                    actionBar.setSubtitle(getString(R.string.area) + ": " + mField.getArea() + " ha");
                } else {
                    actionBar.setSubtitle(getString(R.string.area) + ": " + Double.valueOf(mField.getArea()).intValue() + " ha");
                }
            } else {
                actionBar.setSubtitle(getString(R.string.area) + ": -");
            }

            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The item is replaced by an ImageView action view so its padding can be set. Action views
     * take their own clicks, so the click is sent back to onOptionsItemSelected to keep the normal
     * handling.
     */
    private void setMenuItemSize(MenuItem item, int padding, int paddingRight) {
        ImageView iv = new ImageView(this);
        iv.setImageDrawable(item.getIcon());
        iv.setPadding(padding, padding, paddingRight, padding);
        MenuItemCompat.setActionView(item, iv);
        iv.setOnClickListener(v -> FieldCropsActivity.this.onOptionsItemSelected(item));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.field_crops_menu, menu);

        // This depends on the menu's order: index 0 and index 1 are the first two items inflated
        // from field_crops_menu.
        setMenuItemSize(menu.getItem(0), 20, 10);
        setMenuItemSize(menu.getItem(1), 10, 12);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.FCM_add_crop_button:
                // Adding a crop needs a connection. Without one, the connection-error dialog is
                // shown instead.
                if (ConnectionsManager.isInternetConnected(mContext)) {
                    startActivity(new Intent(mContext, CropOperationsActivity.class).putExtra("OPERATION", "ADD"));
                } else {
                    mDialogs.showCustomCodeDialog(WebServicesManager.CONNECTION_ERROR, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                }
                break;

            case R.id.FCM_search_button:
                // Searching swaps the action bar for the search panel. closeSearchPanel undoes
                // both changes.
                findViewById(R.id.FCA_search_panel).setVisibility(View.VISIBLE);

                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }

                final TextView searchInput = findViewById(R.id.FCA_search_input);
                searchInput.addTextChangedListener(mOnSearchInputChange);
                // The keyboard request is posted so it runs after the focus change has finished.
                // requestFocus below triggers this listener.
                searchInput.setOnFocusChangeListener((v, hasFocus) -> searchInput.post(() -> {
                    final InputMethodManager imm =
                            (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }));

                searchInput.requestFocus();
                break;
            default:
                break;
        }
        // Every case except home falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each text change stores the new filter and rebuilds the adapter from the full mCrops, so
     * deleting characters brings lots back.
     */
    TextWatcher mOnSearchInputChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mFilterByName.setValue(s);
            loadCropsListAdapter();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Takes the clicked view so its window token can be used to hide the keyboard. setText("")
     * fires the watcher with empty text, which clears the filter and rebuilds the adapter with all
     * lots before the panel is hidden.
     */
    public void closeSearchPanel(View view) {
        final InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        final EditText searchInput = findViewById(R.id.FCA_search_input);
        searchInput.setText("");
        mFilterByName.setValue("");
        findViewById(R.id.FCA_search_panel).setVisibility(View.GONE);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void onCropCardSelected(Crop crop) {
        if (crop != null) {
            // The flag is written only on the first press, which hides the press-card hint from
            // then on.
            if (mLocalDataManager.getUserDataParam(mUserId + "_crop_card_pressed", mContext) == null) {
                mCropCardPressed = "crop_card_pressed";
                mLocalDataManager.storeUserDataParam(mUserId + "_crop_card_pressed", mCropCardPressed, mContext);
            }
            // GreenIndexActivity gets the crop through the BoosterAgro singleton, not through the
            // intent.
            BoosterAgro.getInstance().setCrop(crop);
            startActivity(new Intent(mContext, GreenIndexActivity.class));
        }
    }

    private final AdListener mAdMobIntersticialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // An ad that finishes loading while the screen is paused or stopped is never shown by
            // this listener.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                mAdMobInterstitial.show();
            }
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
        }
    };

    /**
     * Edit and reuse both pass the crop through BoosterAgro and tell CropOperationsActivity which
     * mode to use with the "OPERATION" extra.
     */
    @Override
    public void onEditMenuItemSelected(Crop crop) {
        if (ConnectionsManager.isInternetConnected(mContext)) {
            Intent intent = new Intent(mContext, CropOperationsActivity.class);
            BoosterAgro.getInstance().setCrop(crop);
            startActivity(intent.putExtra("OPERATION", "EDIT"));
        } else {
            mDialogs.showCustomCodeDialog(WebServicesManager.CONNECTION_ERROR, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
        }
    }

    @Override
    public void onReuseMenuItemSelected(final Crop crop) {
        if (ConnectionsManager.isInternetConnected(mContext)) {
            mDialogs.getTwoButtonsTextDialog(getString(R.string.reuse_lot_of_crop),
                    getString(R.string.reuse_lot_dialog_message),
                    getString(R.string.cancel_lower_case),
                    getString(R.string.reuse_lower_case),
                    mContext, new Dialogs.TwoButtonsDialogListener() {
                        @Override
                        public void onFirstButtonPressed() {
                        }

                        // The reuse screen opens only after the second button confirms; the first
                        // button just closes the dialog.
                        @Override
                        public void onSecondButtonPressed() {
                            BoosterAgro.getInstance().setCrop(crop);
                            Intent intent = new Intent(mContext, CropOperationsActivity.class);
                            startActivity(intent.putExtra("OPERATION", "REUSE"));
                        }
                    })
                    .show();
        } else {
            mDialogs.showCustomCodeDialog(WebServicesManager.CONNECTION_ERROR, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
        }
    }

    @Override
    public void onDeleteMenuItemSelected(Crop crop) {
        if (crop != null) {
            Dialogs.getInstance().getTwoButtonsTextDialog(getString(R.string.delete_lot_of_crop),
                    getString(R.string.sure_you_want_to_delete_this_lot_of) + " \"" + crop.getName() + "\"?",
                    getString(R.string.no_lower_case),
                    getString(R.string.yes_lower_case),
                    mContext, new Dialogs.TwoButtonsDialogListener() {
                        @Override
                        public void onFirstButtonPressed() {

                        }

                        @Override
                        public void onSecondButtonPressed() {
                            final String fieldId = mField.getId();
                            final String cropId = crop.getId();

                            showProgressDialog(getString(R.string.deleting_lot_of_crop));

                            // The crop and field ids are copied before the call, so the reply acts
                            // on the crop that was confirmed even if mCrops has changed in the
                            // meantime.
                            mWebServicesManager.deleteCrop(cropId, new DeleteCropService.DeleteCropServiceListener() {
                                @Override
                                public void onSuccess() {
                                    // The index is looked up again on reply because a download may
                                    // have replaced mCrops during the call. If the crop is gone,
                                    // nothing is removed and only the dialog is hidden.
                                    int index = getCropIndex(cropId);

                                    if (!isFinishing()) {
                                        if (index != -1) {
                                            mCrops.remove(index);
                                            // The cache is rewritten from the edited list, and the
                                            // adapter is rebuilt because it holds a filtered copy,
                                            // not mCrops itself.
                                            mLocalDataManager.storeCrops(mUserId, fieldId, mCrops);
                                            mLocalDataManager.deleteCropDirectory(mUserId, fieldId, cropId);
                                            mLocalDataManager.deleteCropDirectory(mUserId, fieldId, cropId);
                                            loadCropsList(true);

                                            Toast.makeText(mContext, getString(R.string.lot_of_crop_successfully_deleted), Toast.LENGTH_LONG).show();
                                        }

                                        hideProgressDialog();
                                    }
                                }

                                @Override
                                public void onError(int code) {
                                    // Nothing is shown once the activity is finishing, and
                                    // mDialogs is checked because onDestroy sets it to null.
                                    if (!isFinishing()) {
                                        hideProgressDialog();
                                        if (mDialogs != null) {
                                            mDialogs.showCustomCodeDialog(code, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                                        }
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The dialog is hidden before mDialogs is set to null. Replies that arrive later check for
     * null or for isFinishing and skip their dialogs.
     */
    @Override
    public void onDestroy() {
        hideProgressDialog();
        mDialogs = null;

        super.onDestroy();
    }

}
