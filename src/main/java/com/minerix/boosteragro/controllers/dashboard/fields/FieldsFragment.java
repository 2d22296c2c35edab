/*
 * Shows the user's farm fields as weather cards split into a shared tab and an own tab, keeping a
 * local copy and the server in step. Each resume renders cached fields first, then downloads the
 * field list. When the cached weathers are stale, missing or the list changed, it also downloads
 * current weathers and renders again. mFields and mCurrentWeathers are kept index-aligned, and the
 * split into own and shared lists only happens when their sizes match. Pending invitations to
 * shared fields are offered one dialog each, and once all are answered the field list is
 * downloaded once more. A process-wide BoosterAgro flag and selected-tab value steer when a
 * blocking progress dialog appears and which tab opens.
 */
package com.minerix.boosteragro.controllers.dashboard.fields;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.BaseFragmentPagerAdapter;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.controllers.fields.share.listener.ViewPagerChangeListener;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.data.LocalSharedPreferencesManager;
import com.minerix.boosteragro.data.UserPlanManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.field.share.NewSharedField;
import com.minerix.boosteragro.models.weather.CurrentWeather;
import com.minerix.boosteragro.models.weather.EventsRecord;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.minerix.boosteragro.utils.ContactCarrier;
import com.minerix.boosteragro.utils.PermissionsConverter;
import com.minerix.boosteragro.webservices.ConfirmFieldMembershipService;
import com.minerix.boosteragro.webservices.DeleteFieldService;
import com.minerix.boosteragro.webservices.GetCurrentWeathersService;
import com.minerix.boosteragro.webservices.GetFieldsService;
import com.minerix.boosteragro.webservices.RegisterEventsRecordsService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class FieldsFragment extends Fragment implements ViewPagerChangeListener, FieldsListFragment.FieldsListFragmentListener{

    private static final String BANNER_AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Searcher threshold, exclusive: a list needs at least five fields before the search panel is
     * shown.
     */
    private static final int MIN_FIELDS_TO_SEARCH = 4;

    private FrameLayout mAdMobBannerContainer;
    private RelativeLayout mAddFieldIndicatorContainer;

    private RelativeLayout mPressCardIndicatorContainer;
    private RelativeLayout mWhatsAppButton;

    private SmartTabLayout mSmartTabLayout;
    private ViewPager mViewPager;

    private RelativeLayout mUpdateIndicatorBar;
    private ImageView mUpdateImage;
    private RotateAnimation mRotateAnimation;

    private Dialogs mDialogs;
    private ProgressDialog mProgressDialog;

    // Implementations
    private Context mContext;
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private UserPlanManager mUserPlanManager;

    // Parameters
    private String mUserId;
    /**
     * Cached and downloaded fields; entry i pairs with entry i of mCurrentWeathers whenever both
     * lists have the same size.
     */
    private ArrayList<Field> mFields = new ArrayList<>();
    private ArrayList<Field> mSharedFields = new ArrayList<>();
    private ArrayList<Field> mOwnFields = new ArrayList<>();
    private ArrayList<CurrentWeather> mCurrentWeathers = new ArrayList<>();
    private ArrayList<CurrentWeather> mSharedFieldsWeathers = new ArrayList<>();
    private ArrayList<CurrentWeather> mOwnFieldsWeathers = new ArrayList<>();

    private ArrayList<NewSharedField> mNewSharedFields = new ArrayList<>();
    /**
     * Ids of invitations already offered in a dialog, compared by count with mNewSharedFields to
     * tell when every invitation has been handled.
     */
    private ArrayList<String> mNewSharedFieldsShown = new ArrayList<>();

    /**
     * Index of the selected pager tab; tab 0 is the shared list and tab 1 the own list when both
     * exist.
     */
    private int mSelectedTab = 0;
    private String mTemperatureUnit;
    private String mSpeedUnit;

    // Listeners
    private FieldsFragmentListener mListener;

    private FieldsListFragment mSharedFieldsFragment;
    private FieldsListFragment mOwnFieldsFragment;
    /**
     * Set only in showRemainingFieldSharedMessage, so the reload after handling invitations
     * happens at most once per fragment instance.
     */
    private boolean fieldsUpdated;
    /**
     * Makes a download error show a dialog even when no loading dialog was forced; set when there
     * are no fields to show and cleared after any error.
     */
    private boolean mustShowConnectionErrorMessage = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mLocalDataManager = LocalDataManager.getInstance();
        this.mWebServicesManager = WebServicesManager.getInstance();
        this.mUserPlanManager = UserPlanManager.getInstance();

        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);
        mFields = mLocalDataManager.getFields(mUserId);
        // The host must be a DashboardActivity or this cast throws ClassCastException when the
        // fragment attaches.
        this.mListener = (DashboardActivity) mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fields_fragment, container, false);

        mAddFieldIndicatorContainer = view.findViewById(R.id.FF_add_field_indicator_container);
        mPressCardIndicatorContainer = view.findViewById(R.id.FF_press_card_indicator);
        mWhatsAppButton = view.findViewById(R.id.FF_help_button);

        mSmartTabLayout = view.findViewById(R.id.FF_sliding_tabs);
        mViewPager = view.findViewById(R.id.FF_pager);

        mAdMobBannerContainer = view.findViewById(R.id.FF_ad_mob_banner_container);

        mUpdateIndicatorBar = view.findViewById(R.id.FF_updating_indicator);
        mUpdateImage = view.findViewById(R.id.FF_update_image);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps both list pages alive so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);

        // Stores default units the first time, so the equals calls in onResume never run on a null
        // mTemperatureUnit or mSpeedUnit.
        if (mLocalDataManager.getUserDataParam(mUserId + "_temperature_unit", mContext) == null){
            mLocalDataManager.storeUserDataParam(mUserId + "_temperature_unit", getString(R.string.celsius_degrees), mContext);
        }

        if (mLocalDataManager.getUserDataParam(mUserId + "_speed_unit", mContext) == null){
            mLocalDataManager.storeUserDataParam(mUserId + "_speed_unit", getString(R.string.km_per_hour), mContext);
        }

        mTemperatureUnit = mLocalDataManager.getUserDataParam(mUserId + "_temperature_unit", mContext);
        mSpeedUnit = mLocalDataManager.getUserDataParam(mUserId + "_speed_unit", mContext);

        mDialogs = Dialogs.getInstance();
        mProgressDialog = mDialogs.getProgressDialog(getString(R.string.loading_your_fields), mContext);

        // Location is requested only when neither fine nor coarse access is granted; either one
        // alone is enough.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
        }

        mWhatsAppButton.setOnClickListener(clickedView -> ContactCarrier.getInstance().sendWhatsApp(mContext, getString(R.string.phone_general_support), getString(R.string.admin_message_no_plan)));

        setupRefreshImageAnimation();
        // Fills mCurrentWeathers from local storage before the first render; missing entries make
        // it shorter than mFields.
        loadLocalCurrentWeathers();

        AdvertisingManager.getInstance().loadAdMobBanner(mAdMobBannerContainer, BANNER_AD_UNIT, mContext);
    }

    @Override
    public void onResume() {
        super.onResume();

        String currentTemperatureUnit = mLocalDataManager.getUserDataParam(mUserId + "_temperature_unit", mContext);
        String currentSpeedUnit = mLocalDataManager.getUserDataParam(mUserId + "_speed_unit", mContext);

        // Picks up units changed elsewhere while this fragment was paused.
        if (!mTemperatureUnit.equals(currentTemperatureUnit) || !mSpeedUnit.equals(currentSpeedUnit)) {
            mTemperatureUnit = currentTemperatureUnit;
            mSpeedUnit = currentSpeedUnit;
        }

        if (BoosterAgro.getInstance().mustShowLoading()){
            mAddFieldIndicatorContainer.setVisibility(View.GONE);
        }

        // Hidden here and shown again by loadCardsInterface only when its conditions still hold.
        mPressCardIndicatorContainer.setVisibility(View.GONE);

        loadFields();
    }

    /**
     * Reads the shared selected-tab value as a command. 0 refreshes the member count of the
     * current field, -2 reloads fields from local storage and resets the value to -1, and 1 forces
     * a download with the progress dialog. For example, action 1 renders cached cards, calls
     * downloadFields(true), and later setupViewPager opens tab 1.
     */
    private void loadFields() {
        int action = BoosterAgro.getInstance().getHomeSelectedTab();

        if (action == 0){
            updateFieldMembers();
        }

        if (action == -2){
            BoosterAgro.getInstance().setHomeSelectedTab(-1);
            mFields = mLocalDataManager.getFields(mUserId);
        }

        loadFieldsCards();

        // With nothing cached, a failed download must tell the user, since the screen would
        // otherwise stay empty without explanation.
        if(mFields.isEmpty()){
            mustShowConnectionErrorMessage = true;
        }

        boolean forcedDownload = BoosterAgro.getInstance().mustShowLoading() || action == 1;
        downloadFields(forcedDownload);
    }

    private void loadFieldsCards() {
        separateFieldsAndCurrentWeathers();
        loadCardsInterface();
    }

    /**
     * Splits fields by member count: exactly one member goes to the own list, any other count to
     * the shared list, and each field carries its same-index weather. If sizes differ the lists
     * are left as they were and the loading flag is raised, so the next loadFields forces a
     * download with the dialog.
     */
    private void separateFieldsAndCurrentWeathers() {
        if (mFields.size() == mCurrentWeathers.size()){

            mSharedFields = new ArrayList<>();
            mOwnFields = new ArrayList<>();

            mSharedFieldsWeathers = new ArrayList<>();
            mOwnFieldsWeathers = new ArrayList<>();

            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);

                if (field.getMembers() == 1){
                    mOwnFields.add(field);
                    mOwnFieldsWeathers.add(mCurrentWeathers.get(i));
                } else {
                    mSharedFields.add(field);
                    mSharedFieldsWeathers.add(mCurrentWeathers.get(i));
                }
            }

        } else {
            BoosterAgro.getInstance().setMustShowLoading(true);
        }
    }

    /**
     * Renders the empty-state message, rebuilds both list fragments, and builds the tabs only when
     * every field has a weather. It then updates the search panel on the host.
     */
    public void loadCardsInterface() {

        if (isAdded()){
            // Show the Add Field message if there is no fields, otherwise show the Tab Layout
            setAddFieldMessage();

            setupFieldsListFragments();

            // Check if there is current weathers (if the number of current weathers is the same as the number of fields the weather is set).
            if (mFields.size() == mCurrentWeathers.size()){
                setupSmartTabLayout();

                mPressCardIndicatorContainer.setVisibility(View.GONE);

                if (mustShowPressCardMessage()){
                    mPressCardIndicatorContainer.setVisibility(View.VISIBLE);
                }
            }

            if (mustFieldsSearcherBeVisible()){
                mListener.setFieldsSearcherVisible(true);
            } else {
                mListener.setFieldsSearcherVisible(false);
            }
        }
    }

    /**
     * The own list uses the extended green only when a shared tab sits beside it, otherwise the
     * main green. The shared list always uses the rain color. Each fragment also receives whether
     * the other list is empty.
     */
    private void setupFieldsListFragments() {

        int colorId, colorTransparentId;

        if (!mSharedFields.isEmpty()) {
            colorId = R.color.extended_weather_green;
            colorTransparentId = R.color.extended_weather_green_transparent;
        } else {
            colorId = R.color.main_green;
            colorTransparentId = R.color.main_green_transparent;
        }

        mSharedFieldsFragment = new FieldsListFragment();
        mSharedFieldsFragment.setListener(this);
        mSharedFieldsFragment.setArguments(mSharedFields, mSharedFieldsWeathers,
                R.color.intense_rain_color, R.color.intense_rain_color_transparent, mOwnFields.isEmpty());

        mOwnFieldsFragment = new FieldsListFragment();
        mOwnFieldsFragment.setListener(this);
        mOwnFieldsFragment.setArguments(mOwnFields, mOwnFieldsWeathers, colorId, colorTransparentId, mSharedFields.isEmpty());
    }

    /**
     * Builds one tab when either list is empty, with a fixed color passed on; otherwise two tabs,
     * shared first, with tabColor left at 0 so setupViewPager paints both tabs. A single tab
     * forces mSelectedTab back to 0 so no index points past it.
     */
    private void setupSmartTabLayout() {

        int sharedFieldsSize = mSharedFields.size();
        int ownFieldsSize = mOwnFields.size();

        mListener.checkSearchPanel();

        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        int tabColor = 0;

        if (sharedFieldsSize == 0){
            fragments.add(mOwnFieldsFragment);
            titles.add(mContext.getString(R.string.your_fields));
            tabColor = R.color.main_green;
        } else if (ownFieldsSize == 0){
            fragments.add(mSharedFieldsFragment);
            titles.add(mContext.getString(R.string.shared_fields));
            tabColor = R.color.intense_rain_color;
        } else {
            fragments.add(mSharedFieldsFragment);
            titles.add(mContext.getString(R.string.shared_fields));
            fragments.add(mOwnFieldsFragment);
            titles.add(mContext.getString(R.string.own_fields));
        }

        if (fragments.size() == 1){
            mSelectedTab = 0;
        }

        setupViewPager(fragments, ownFieldsSize, sharedFieldsSize, titles, tabColor);
    }

    /**
     * Retries every 400 ms until the fragment is added, because getChildFragmentManager and
     * getResources need an attached fragment.
     */
    private void setupViewPager(ArrayList<Fragment> fragments, int ownFieldsSize, int sharedFieldsSize, ArrayList<String> titles, int tabColor) {
        if (isAdded()){
            mViewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments, titles));
            mViewPager.addOnPageChangeListener(mOnPageChangeListener);
            mSmartTabLayout.setViewPager(mViewPager);

            if (tabColor != 0){
                mSmartTabLayout.getTabAt(0).setBackgroundColor(getResources().getColor(tabColor));
            } else {
                paintTabs();
            }

            // A pending Home Selected Tab (different to -1) replaces the current selection
            if (BoosterAgro.getInstance().getHomeSelectedTab() != -1){
                mSelectedTab = BoosterAgro.getInstance().getHomeSelectedTab();
                BoosterAgro.getInstance().setHomeSelectedTab(-1);
            }

            // With both tabs present, select the current tab
            if (ownFieldsSize > 0 && sharedFieldsSize > 0){
                // Clicking the tab moves the pager, and onPageSelected then repaints the tabs.
                mSmartTabLayout.getTabAt(mSelectedTab).performClick();
            }

        } else {
            new Handler().postDelayed(() -> setupViewPager(fragments, ownFieldsSize, sharedFieldsSize, titles, tabColor), 400);
        }
    }

    /**
     * Fetches fields, plan data and pending invitations. On success the contractors flag is stored
     * even when detached, while the rest needs the fragment attached. On error the cached cards
     * are rendered again and a dialog is shown when the download was forced or nothing was cached.
     */
    private void downloadFields(boolean mustShowLoading) {
        if (mustShowLoading){
            showProgressDialog(getString(R.string.loading_your_fields));
        }

        mWebServicesManager.getFields(mUserId, new GetFieldsService.GetFieldsServiceListener() {
            @Override
            public void onSuccess(ArrayList<Field> fields, ArrayList<NewSharedField> newSharedFields, int planCode, String administration, boolean canAccessToContractorsMarket) {

                mLocalDataManager.storeUserDataParam(mUserId + "_show_contractors_tool", String.valueOf(canAccessToContractorsMarket), mContext);

                if (isAdded()){
                    mUserPlanManager.storePlanCode(mUserId, planCode, mContext);
                    mUserPlanManager.storeAdministration(mUserId, administration, mContext);
                    handleFieldsResponse(fields);
                    handleNewSharedFieldsResponse(newSharedFields);
                    mListener.setMarketFeatureVisible(canAccessToContractorsMarket);
                } else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onError(int errorCode) {

                if (isAdded()){
                    loadFieldsCards();
                }

                hideProgressDialog();

                if (isAdded() && (mustShowLoading || mustShowConnectionErrorMessage)){
                    mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                }

                mustShowConnectionErrorMessage = false;
            }
        });
    }

    private void handleFieldsResponse(ArrayList<Field> fields) {
        ArrayList<Field> previousFields = mFields;

        // previousFields still holds the old list, so isFieldsListChanged can compare it with the
        // new one.
        mFields = fields;
        mLocalDataManager.storeFields(mUserId, fields);

        // No fields: weathers are cleared so the sizes match at zero and the empty-state message
        // renders.
        if (mFields.size() == 0){
            mCurrentWeathers = new ArrayList<>();
            loadFieldsCards();
            hideProgressDialog();
        } else {
            try {
                // Pending event uploads go out first, so each download of the field list also
                // retries them.
                synchronizeFieldsEventsRecords();
                separateFieldsAndCurrentWeathers();

                // Weathers are downloaded when stale, when their count differs from the fields, or
                // when any field differs from the previous list; otherwise the cached weathers
                // stand and only the dialog is closed.
                if (mustUpdateCurrentWeathers() || mFields.size() != mCurrentWeathers.size()
                        || isFieldsListChanged(previousFields)){
                    downloadCurrentWeathers();
                } else {
                    hideProgressDialog();
                }
            } catch (Exception e) {
                // Any exception while comparing or splitting falls back to a fresh weather
                // download.
                downloadCurrentWeathers();
                e.printStackTrace();
            }
        }
    }

    /**
     * A size change counts as changed right away; otherwise fields are compared pairwise by
     * position with equalsField. Reordering alone therefore counts as a change, for example [A,B]
     * against [B,A].
     */
    private boolean isFieldsListChanged(ArrayList<Field> previousFields) {
        if (mFields.size() != previousFields.size()){
            return true;
        }

        for (int i = mFields.size() - 1; i >= 0; i--) {
            Field field = mFields.get(i);
            Field previousField = previousFields.get(i);
            if (!field.equalsField(previousField))
                return true;
        }
        return false;
    }

    private void handleNewSharedFieldsResponse(ArrayList<NewSharedField> newSharedFields) {
        // A null or empty invitation list leaves the earlier mNewSharedFields untouched.
        if (newSharedFields != null && newSharedFields.size() > 0){
            mNewSharedFields = newSharedFields;
            showRemainingFieldSharedMessage();
        }
    }

    /**
     * Runs again after each invitation is answered. Once every invitation id is recorded, it
     * forces one reload so accepted fields appear. Until then it opens a dialog for each
     * unrecorded invitation and records its id, so later calls skip it. Example: two invitations,
     * both recorded and answered, gives 2 == 2 and triggers downloadFields(true).
     */
    private void showRemainingFieldSharedMessage() {
        if (mNewSharedFields.size() == mNewSharedFieldsShown.size() && !fieldsUpdated){
            downloadFields(true);
            fieldsUpdated = true;
        } else if (!fieldsUpdated) {
            for (NewSharedField newSharedField: mNewSharedFields) {
                if (!hasShownField(newSharedField.getFieldId()))
                    showFieldSharedMessage(newSharedField);

                if (mNewSharedFieldsShown == null)
                    mNewSharedFieldsShown = new ArrayList<>();

                // Each id is recorded once, so the counts can match.
                if (!hasShownField(newSharedField.getFieldId()))
                    mNewSharedFieldsShown.add(newSharedField.getFieldId());
            }
        }
    }

    private void showFieldSharedMessage(NewSharedField newSharedField) {

        // Sender is shown as first and last name joined by a space; permissions are turned into
        // readable text before formatting.
        String sender = newSharedField.getSenderFirstName() + " " + newSharedField.getSenderLastName();
        String permissions = PermissionsConverter.getInstance(mContext).convert(newSharedField.getPermissions());

        Dialogs.getInstance().getTwoButtonsTextDialog(getString(R.string.new_shared_field_title),
                getString(R.string.new_shared_field_message_format, sender, "\"" + newSharedField.getFieldName() + "\"", permissions),
                getString(R.string.reject), getString(R.string.accept_lower_case), mContext, new Dialogs.TwoButtonsDialogListener() {
                    @Override
                    public void onFirstButtonPressed() {
                        // Rejecting uses the field delete service for this user.
                        rejectFieldMembership(newSharedField.getFieldId());
                    }

                    @Override
                    public void onSecondButtonPressed() {
                        confirmFieldMembership(newSharedField);
                    }
                }).show();
    }

    private void showAcceptedFieldMessage(String fieldName) {
        Dialog dialog = Dialogs.getInstance().getSingleButtonTextDialog(null, getString(R.string.you_can_now_access_field_format, fieldName),
                getString(R.string.close_lower_case), mContext, () -> showRemainingFieldSharedMessage());

        // Not cancelable, so the only way out is the button, whose callback continues with the
        // remaining invitations.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Linear search by id; the list holds one entry per invitation offered.
     */
    private boolean hasShownField(String fieldId) {

        for (int i = 0; i < mNewSharedFieldsShown.size(); i++) {
            if (mNewSharedFieldsShown.get(i).equals(fieldId))
                return true;
        }

        return false;
    }

    /**
     * After a confirmed membership the user sees a notice; closing it resumes the invitation flow.
     * On error only the code dialog is shown.
     */
    private void confirmFieldMembership(NewSharedField newSharedField) {
        showProgressDialog(getString(R.string.loading));

        mWebServicesManager.confirmFieldMembership(mUserId, newSharedField.getFieldId(), new ConfirmFieldMembershipService.ConfirmFieldMembershipServiceListener() {
            @Override
            public void onSuccess() {
                hideProgressDialog();

                if (isAdded()){
                    showAcceptedFieldMessage(newSharedField.getFieldName());
                }
            }

            @Override
            public void onError(int errorCode) {
                hideProgressDialog();

                if (isAdded()){
                    mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                }
            }
        });
    }

    /**
     * Success and failure both continue with the remaining invitations, so one failed rejection
     * does not block the rest.
     */
    private void rejectFieldMembership(String fieldId) {
        showProgressDialog(getString(R.string.loading));

        mWebServicesManager.deleteField(mUserId, fieldId, new DeleteFieldService.DeleteFieldServiceListener() {
            @Override
            public void onSuccess() {
                hideProgressDialog();

                if (isAdded()){
                    showRemainingFieldSharedMessage();
                }
            }

            @Override
            public void onError(int errorCode) {
                hideProgressDialog();

                if (isAdded()){
                    showRemainingFieldSharedMessage();
                }
            }
        });
    }

    /**
     * The rotating update bar is shown only when no blocking progress dialog is expected. On
     * success the new weathers replace the list, are stored per field and rendered, and the
     * loading flag is cleared. On error the cached cards are rendered again and the error code
     * dialog appears.
     */
    private void downloadCurrentWeathers() {
        if (!BoosterAgro.getInstance().mustShowLoading()){
            startUpdateLoading();
        }

        mWebServicesManager.getCurrentWeathers(mUserId, mFields, new GetCurrentWeathersService.GetCurrentWeathersServiceListener() {
            @Override
            public void onSuccess(ArrayList<CurrentWeather> currentWeathers) {

                if (isAdded()){
                    mCurrentWeathers = currentWeathers;
                    storeCurrentWeathers();
                    loadFieldsCards();
                    BoosterAgro.getInstance().setMustShowLoading(false);
                    stopUpdateLoading();
                }

                hideProgressDialog();
            }

            @Override
            public void onError(int errorCode) {

                if (isAdded()){
                    loadFieldsCards();
                    stopUpdateLoading();
                }

                hideProgressDialog();

                if (isAdded()){
                    mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                }
            }
        });
    }

    /**
     * Weathers missing from storage are skipped, leaving the list shorter than mFields;
     * separateFieldsAndCurrentWeathers then raises the loading flag. Exceptions stop the loop but
     * keep what was loaded so far.
     */
    private void loadLocalCurrentWeathers() {

        try {
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                CurrentWeather currentWeather = mLocalDataManager.getCurrentWeather(mUserId, field.getId());

                if (currentWeather != null)
                    mCurrentWeathers.add(currentWeather);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores weather i under field i's id, so mCurrentWeathers must have at least as many entries
     * as mFields or get throws IndexOutOfBoundsException.
     */
    private void storeCurrentWeathers() {
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            mLocalDataManager.storeCurrentWeather(mUserId, field.getId(), mCurrentWeathers.get(i));
        }
    }

    private boolean mustUpdateCurrentWeathers() {
        // if is more time than 10 min (600000 ms), update the data!
        if (BoosterAgro.getInstance().mustShowLoading())
            return true;

        // Freshness is judged only from the first weather's timestamp in milliseconds. Example:
        // updated 540000 ms ago is under the 600000 limit, so no update is needed; 600000 or more,
        // or an empty list, forces one.
        return mCurrentWeathers.size() <= 0 || System.currentTimeMillis() - mCurrentWeathers.get(0).getUpdatedAt() >= 600000;
    }

    /**
     * A null message falls back to the generic loading text. A dialog already showing is dismissed
     * and shown again with the new text; a missing dialog is created.
     */
    protected void showProgressDialog(String message) {
        if (message == null) {
            message = getString(R.string.loading);
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog.setMessage(message);
        } else {

            if (mProgressDialog == null)
                mProgressDialog = Dialogs.getInstance().getProgressDialog(message, mContext);
            else
                mProgressDialog.setMessage(message);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Closing the dialog also clears the shared loading flag, so later resumes do not force
        // the dialog again.
        BoosterAgro.getInstance().setMustShowLoading(false);

        if (mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Either the add-field message or the tab strip is visible, never both.
     */
    private void setAddFieldMessage() {
        if (mFields.size() > 0){
            mAddFieldIndicatorContainer.setVisibility(View.GONE);
            mSmartTabLayout.setVisibility(View.VISIBLE);
        } else {
            mAddFieldIndicatorContainer.setVisibility(View.VISIBLE);
            mSmartTabLayout.setVisibility(View.GONE);
        }
    }

    private boolean mustShowPressCardMessage() {

        // True for one own field alone, one shared field alone, or exactly one of each, and only
        // until the card-pressed flag has been stored.
        boolean okNumberOfFields = (mOwnFields.size() == 1 && mSharedFields.size() <= 1) || (mOwnFields.size() <= 1 && mSharedFields.size() == 1);
        return okNumberOfFields && mLocalDataManager.getUserDataParam(mUserId + "_card_pressed", mContext) == null;
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Tab colors are repainted only when two tabs exist; a single tab keeps its fixed
            // color.
            mSelectedTab = position;

            if (mOwnFields.size() > 0 && mSharedFields.size() > 0)
                paintTabs();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Starts one upload per field with pending records and does not wait for any to finish.
     */
    public void synchronizeFieldsEventsRecords() {
        for (Field field:
                mFields) {
            synchronizeEventsRecords(field);
        }
    }

    private void synchronizeEventsRecords(final Field field) {
        ArrayList<EventsRecord> eventsRecords = mLocalDataManager.getEventsRecords(mUserId, field.getId(), "unsynchronized-events-records.txt");

        // Records are sent in the background without waiting. The local file is deleted only after
        // a confirmed upload, even once detached, so failed uploads are retried on a later sync.
        if (eventsRecords != null && eventsRecords.size() > 0) {
            mWebServicesManager.registerEventsRecords(field.getId(), eventsRecords, new RegisterEventsRecordsService.RegisterEventsRecordsServiceListener() {
                @Override
                public void onSuccess() {

                    mLocalDataManager.deleteFieldFile(mUserId, field.getId(), "unsynchronized-events-records.txt");
                }

                @Override
                public void onError(int errorCode) {
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The selected tab turns transparent over a strip painted in its own color, while the other
     * tab keeps its color: shared uses rain color, own uses green. Tabs are null-checked because
     * only one may exist.
     */
    private void paintTabs() {
        switch (mSelectedTab){
            case 0:
                mSmartTabLayout.setBackgroundColor(getResources().getColor(R.color.intense_rain_color));

                if (mSmartTabLayout.getTabAt(1) != null)
                    mSmartTabLayout.getTabAt(1).setBackgroundColor(getResources().getColor(R.color.extended_weather_green));

                if (mSmartTabLayout.getTabAt(0) != null)
                    mSmartTabLayout.getTabAt(0).setBackgroundColor(getResources().getColor(R.color.transparent));
                break;

            case 1:
                mSmartTabLayout.setBackgroundColor(getResources().getColor(R.color.extended_weather_green));
                if (mSmartTabLayout.getTabAt(0) != null)
                    mSmartTabLayout.getTabAt(0).setBackgroundColor(getResources().getColor(R.color.intense_rain_color));

                if (mSmartTabLayout.getTabAt(1) != null)
                    mSmartTabLayout.getTabAt(1).setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
        }
    }

    /**
     * Updates the member count of the current field from stored member data, so a field that
     * gained members moves to the shared list on the next split. A count of 0 is stored as 1,
     * keeping the field in the own list. Only the first field with that id is changed.
     */
    private void updateFieldMembers() {
        String fieldId = BoosterAgro.getInstance().getField().getId();

        int members = LocalSharedPreferencesManager.getInstance(BoosterAgro.getInstance()).getFieldMembers(fieldId).size();
        if (members == 0) members = 1;

        for (int i = 0; i < mFields.size(); i++) {
            if (mFields.get(i).getId().equals(fieldId)){
                mFields.get(i).setMembers(members);
                return;
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this fragment's
     * state.
     */
    public ArrayList<Field> getFields() {
        return mFields;
    }

    private void setupRefreshImageAnimation() {

        // One full turn every 2000 ms around the image center, repeated until cancelled.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration(2000);

        // Attached and cancelled at once, so the image holds the animation without spinning until
        // startUpdateLoading.
        mUpdateImage.setAnimation(mRotateAnimation);
        mRotateAnimation.cancel();
    }

    private void startUpdateLoading(){
        mUpdateIndicatorBar.setVisibility(View.VISIBLE);
        mUpdateImage.startAnimation(mRotateAnimation);
    }

    private void stopUpdateLoading(){
        // Guarded because the weather callback may arrive after the fragment is detached.
        if (isAdded()){
            mRotateAnimation.cancel();
            mUpdateIndicatorBar.setVisibility(View.GONE);
        }
    }

    public boolean mustFieldsSearcherBeVisible(){
        // Example: five own fields and two shared fields shows the searcher, since 5 > 4.
        return mOwnFields.size() > MIN_FIELDS_TO_SEARCH || mSharedFields.size() > MIN_FIELDS_TO_SEARCH;
    }

    /**
     * Only non-empty lists are searched, because their fragments are the ones shown in tabs.
     */
    public void searchField(CharSequence charSequence) {
        if (!mSharedFields.isEmpty())
            mSharedFieldsFragment.searchField(charSequence);
        if (!mOwnFields.isEmpty())
            mOwnFieldsFragment.searchField(charSequence);
    }

    @Override
    public void onFieldDeleted(Field field) {
        int fieldIndex = -1;

        for (int i = 0; i < mFields.size() && fieldIndex == -1; i++) {
            if (mFields.get(i).getId().equals(field.getId())){
                fieldIndex = i;
            }
        }

        if (fieldIndex != -1){
            mFields.remove(fieldIndex);
            mCurrentWeathers.remove(fieldIndex);

            mLocalDataManager.deleteFieldDirectory(mUserId, field.getId());
            mLocalDataManager.storeFields(mUserId, mFields);

            separateFieldsAndCurrentWeathers();

            if (isAdded()){
                loadCardsInterface();
                Toast.makeText(mContext, getString(R.string.field_successfully_deleted), Toast.LENGTH_LONG).show();
            }
        }

        downloadFields(false);
    }

    @Override
    public void goToPreviousPage() {

    }

    @Override
    public void goToNextPage() {

    }

    /**
     * Host callbacks for the search panel and the market feature; onAttach requires the host to be
     * a DashboardActivity.
     */
    public interface FieldsFragmentListener {
        void checkSearchPanel();
        void setMarketFeatureVisible(boolean visible);
        void setFieldsSearcherVisible(boolean visible);
    }
}
