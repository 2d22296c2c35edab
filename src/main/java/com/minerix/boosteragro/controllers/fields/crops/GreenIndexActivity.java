/*
 * Shows a crop's green index images for a chosen period. A spinner lists the last 30 days and the
 * past twelve months, and each choice loads that period's images from the local store or, when
 * none are stored, from the web service. Fetched lists are stored per user, field, crop and
 * period. They are shown in a paging slider with a row of dated thumbnail cards below it that
 * stays in step with the slider's page. The slider's measured pixel size is sent with each
 * request, so the first download waits for a layout pass. A blocking progress dialog covers loads
 * with nothing to show and closes once every thumbnail has reported back, while a spinning icon
 * marks background refreshes of the last-30-days list.
 */
package com.minerix.boosteragro.controllers.fields.crops;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.models.crop.GreenIndexImage;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.minerix.boosteragro.utils.DateTimeManager;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.minerix.boosteragro.webservices.GetGreenIndexImagesService;
import com.minerix.boosteragro.webservices.WebServicesManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the image manager listener so that each thumbnail load, successful or failed, counts
 * toward closing the progress dialog.
 */
public class GreenIndexActivity extends AppCompatActivity implements LocalDataManager.ImageManagerListener {

    /**
     * Ad unit passed to the advertising manager for the banner container.
     */
    private static final String BANNER_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Key of the first spinner entry; it is stored like a month key but sent to the server as no
     * month filter at all.
     */
    private static final String LAST_30_DAYS = "last-30-days";

    private FirebaseTracker mFirebaseTracker;
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private DateTimeManager mDateTimeManager;
    private HorizontalScrollView mHorizontalScrollView;
    private Context mContext;
    private Dialogs mDialogs;
    private ProgressDialog mProgressDialog;
    private Spinner mPeriodSelector;
    private String mUserId;
    private Field mField;
    private Crop mCrop;
    /**
     * Period keys, index-aligned with the spinner labels: position 0 is LAST_30_DAYS, followed by
     * "yyyy-MM" keys from the current month backwards.
     */
    private ArrayList<String> mYearMonthList;
    /**
     * The list on screen. It is replaced on every period change, even by an empty list from the
     * local store, and onError later reads its size to tell whether anything is shown.
     */
    private ArrayList<GreenIndexImage> mGreenIndexImages;
    /**
     * Slider size in pixels, 0 until a layout pass measures it; both values go with every request.
     */
    private int mSliderWidth;
    private int mSliderHeight;
    /**
     * Thumbnails reported loaded or failed since the cards were last built; compared with the list
     * size to close the progress dialog.
     */
    private int mImagesLoaded;
    private LinearLayout mImagesCards;
    private LinearLayout mRefAndPreviewsContainer;
    private RelativeLayout mImagesViewerContainer;
    private TextView mNoImageMessage;
    /**
     * False while the blocking progress dialog is up, so that back presses are ignored.
     */
    private boolean mBackPressAllowed = true;
    private ViewPager mImagesViewPager;
    private RotateAnimation mRotateAnimation;
    private RelativeLayout mUpdatingIndicator;
    private ImageView mUpdateImage;
    /**
     * True until the first successful response; only while it is true is a stored last-30-days
     * list fetched again in the background.
     */
    private boolean mFirstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.green_index_activity);

        //Get UI items
        mPeriodSelector = findViewById(R.id.GIA_period_selector);
        mImagesViewerContainer = findViewById(R.id.GIA_images_viewer_container);
        mImagesViewPager = findViewById(R.id.GIA_images_slider);
        mImagesCards = findViewById(R.id.GIA_images_cards);
        mRefAndPreviewsContainer = findViewById(R.id.GII_ref_and_previews_container);
        mNoImageMessage = findViewById(R.id.GIA_no_images_message);
        mUpdatingIndicator = findViewById(R.id.GIA_updating_indicator);
        mUpdateImage = findViewById(R.id.GIA_update_image);

        FrameLayout adMobBanner = findViewById(R.id.GIA_ad_mob_banner_container);

        //Define variables
        mContext = this;
        mLocalDataManager = LocalDataManager.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();
        mDateTimeManager = DateTimeManager.getInstance();
        // The user id, field and crop key both the local store and the request; field and crop are
        // read from the shared app state and must be set for this screen to work.
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);
        mField = BoosterAgro.getInstance().getField();
        mCrop = BoosterAgro.getInstance().getCrop();
        mGreenIndexImages = new ArrayList<>();
        mFirstLoad = true;
        mSliderWidth = 0;
        mSliderHeight = 0;

        //Setup action bar
        setupActionBar();

        //Setup progress dialog
        mDialogs = Dialogs.getInstance();
        mProgressDialog = mDialogs.getProgressDialog(getString(R.string.loading_green_index_images), mContext);

        //Setup animation
        setupRefreshImageAnimation();

        //Load period selector
        loadPeriodSelector();

        //Load ad mob banner
        AdvertisingManager.getInstance().loadAdMobBanner(adMobBanner, BANNER_AD_UNIT, mContext);

        //Set firebase tracker
        mFirebaseTracker = FirebaseTracker.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseTracker.trackEvent("screen_view", "screen_name", "Green Index");
    }

    private void setupActionBar() {
        //Define toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Define action bar
        ActionBar actionBar = getSupportActionBar();

        //Set title, area subtitle and back button
        if (actionBar != null && mCrop != null) {
            // The title joins lot name and crop name; the subtitle shows the lot area in hectares,
            // or "-" when the area is 0.
            actionBar.setTitle(mCrop.getLot().getName() + " - " + mCrop.getName());
            Double lotAreaHa = mCrop.getLot().getArea();
            String areaText = getString(R.string.area);
            if (lotAreaHa == 0) {
                actionBar.setSubtitle(areaText + ": -");
            } else if (("" + lotAreaHa).endsWith(".0")) {
                actionBar.setSubtitle(areaText + ": " + lotAreaHa.intValue() + " ha");
            } else {
                actionBar.setSubtitle(areaText + ": " + UnitsConverter.getInstance().truncateDecimals(lotAreaHa, 1) + " ha");
            }
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows a period's stored images at once when there are any, and otherwise downloads them
     * behind the blocking dialog. With stored images, only the last-30-days entry on the first
     * load is fetched again in the background, since that range moves with time while stored
     * months are shown as they are.
     */
    private void loadGreenIndexImages(String yearMonth) {
        //Load green index images from local database if exists
        mGreenIndexImages = mLocalDataManager.getGreenIndexImages(mUserId, mField.getId(), mCrop.getId(), yearMonth);

        //If there are not content load new images
        if (mGreenIndexImages.isEmpty()) {
            loadGreenIndexImages(yearMonth, true);
        } else {
            //Start loading green index images
            loadGreenIndexImagesUI();
            //Load green index images from server to check new information
            if(yearMonth.equals(LAST_30_DAYS) && mFirstLoad){
                loadGreenIndexImages(yearMonth, false);
            }
        }
    }

    /**
     * Renders mGreenIndexImages. A non-empty list rebuilds the slider and cards, whose thumbnail
     * callbacks later close the dialog; an empty list shows the message and closes the dialog
     * here, as no callbacks will come.
     */
    private void loadGreenIndexImagesUI() {
        if (!mGreenIndexImages.isEmpty()) {
            mNoImageMessage.setVisibility(View.GONE);
            setMainViewsVisibility(View.VISIBLE);
            setupGreenIndexImagesSlider();
        } else {
            setMainViewsVisibility(View.GONE);
            mNoImageMessage.setVisibility(View.VISIBLE);
            hideProgressDialog();
        }
    }

    private void setMainViewsVisibility(int visibility) {
        mImagesViewerContainer.setVisibility(visibility);
        mRefAndPreviewsContainer.setVisibility(visibility);
    }

    /**
     * Starts a download under either the blocking dialog or the spinning icon. Because the server
     * is given the slider's pixel size, an unknown size makes the download wait for the next
     * global layout.
     */
    private void loadGreenIndexImages(final String yearMonth, final boolean mustShowLoading) {
        //Show loading
        if (mustShowLoading) {
            showProgressDialog(getString(R.string.loading_green_index_images));
        } else {
            //Start update loading
            startUpdateLoading();
        }

        //Get width if required
        if (mSliderWidth == 0 || mSliderHeight == 0) {
            mImagesViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // remove old listener
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself first, so later layouts of the slider do not
                        // start more downloads.
                        mImagesViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        // deprecated in new api level
                        mImagesViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    mSliderWidth = mImagesViewPager.getWidth();
                    mSliderHeight = mImagesViewPager.getHeight();
                    downloadGreenIndexImages(yearMonth, mSliderWidth, mSliderHeight, mustShowLoading);
                }
            });
            // A layout pass is asked for, so that the listener runs with the slider's size.
            mImagesViewPager.requestLayout();
        } else {
            downloadGreenIndexImages(yearMonth, mSliderWidth, mSliderHeight, mustShowLoading);
        }
    }

    /**
     * Sends the request, turning LAST_30_DAYS into a null month filter. Both callbacks check
     * isFinishing so that a late answer does not touch a closing screen.
     */
    private void downloadGreenIndexImages(final String yearMonth, int sliderWidth, int sliderHeight, final boolean mustShowLoading){
        //Execute request with web services
        String yearMonthFilter = yearMonth.equals(LAST_30_DAYS) ? null : yearMonth;
        GetGreenIndexImagesService.GetGreenIndexImagesServiceListener listener = new GetGreenIndexImagesService.GetGreenIndexImagesServiceListener() {
            @Override
            public void onSuccess(ArrayList<GreenIndexImage> greenIndexImages) {
                // Cleared on any success, so a later return to the last-30-days entry shows the
                // stored list without asking the server again.
                mFirstLoad = false;

                if (!isFinishing()) {

                    //Change data structure and store. A late answer for a period no longer
                    //selected is only stored, since the shown list belongs to another period.
                    if (!yearMonth.equals(mYearMonthList.get(mPeriodSelector.getSelectedItemPosition()))) {
                        mLocalDataManager.storeGreenIndexImages(mUserId, mField.getId(), mCrop.getId(), yearMonth, greenIndexImages);
                    } else if (mustShowLoading || areDifferentDays(greenIndexImages)) {
                        mGreenIndexImages = greenIndexImages;
                        mLocalDataManager.storeGreenIndexImages(mUserId, mField.getId(), mCrop.getId(), yearMonth, mGreenIndexImages);

                        //Load images UI
                        loadGreenIndexImagesUI();
                    }

                    //Stop update loading
                    stopUpdateLoading();
                }
            }

            @Override
            public void onError(int error) {
                // Closed first, even when finishing, because no thumbnail callbacks follow an
                // error.
                hideProgressDialog();

                if (!isFinishing()) {

                    //Stop update loading
                    stopUpdateLoading();

                    //Show error, and no images in place of the previous period's
                    if (mGreenIndexImages.size() == 0) {
                        loadGreenIndexImagesUI();
                        mDialogs.showCustomCodeDialog(error, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                    }
                }
            }
        };
        mWebServicesManager.getGreenIndexImages(mCrop.getId(), yearMonthFilter, sliderWidth, sliderHeight, listener);
    }

    /**
     * Compares the shown list with a fetched one, first by size and then date against date at the
     * same index. For example [d1, d2] against [d1, d3] differ at index 1 and give true; the same
     * dates in another order also give true.
     */
    private boolean areDifferentDays(ArrayList<GreenIndexImage> greenIndexImages) {
        if (mGreenIndexImages.size() != greenIndexImages.size()) {
            return true;
        }
        for (int i = 0; i < mGreenIndexImages.size(); i++) {
            if (mGreenIndexImages.get(i).getDate().longValue() != greenIndexImages.get(i).getDate().longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds 13 spinner entries: LAST_30_DAYS first, then the current month and the 11 before it,
     * newest first.
     */
    private void loadPeriodSelector() {

        //Load months and years for selector
        mYearMonthList = new ArrayList<>();
        ArrayList<String> monthsAndYearsLabels = new ArrayList<>();
        mYearMonthList.add(LAST_30_DAYS);
        monthsAndYearsLabels.add(getString(R.string.last_30_days));
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the key uses monthNumber = currentMonth + 1,
        // zero-padded to two digits; index 1 gives "-02", index 10 gives "-11".
        int currentMonth = calendar.get(Calendar.MONTH);
        for (int i = 0; i < 12; i++) {
            int monthNumber = currentMonth + 1;
            if (monthNumber > 9) {
                mYearMonthList.add(currentYear + "-" + monthNumber);
            } else {
                mYearMonthList.add(currentYear + "-0" + monthNumber);
            }
            // The label is the short month name, an apostrophe and the year's digits after the
            // first two.
            monthsAndYearsLabels.add(mDateTimeManager.getMonthShortName(currentMonth, mContext) + " '" + ("" + currentYear).substring(2));
            currentMonth--;
            // Stepping back from index 0 wraps to index 11 with the year one lower, so keys run
            // "-02", "-01", then "-12" of the previous year.
            if (currentMonth < 0) {
                currentMonth = 11;
                currentYear--;
            }
        }

        //Load spinner
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, monthsAndYearsLabels);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.green_index_periods_spinner_item);
        mPeriodSelector.setAdapter(spinnerArrayAdapter);
        // Each selection loads its period, including the first selection the spinner reports,
        // position 0, which starts the screen's first load; the position indexes mYearMonthList
        // directly.
        mPeriodSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Child 0 is the closed spinner's text, recoloured white; it can be null before
                // the spinner is laid out.
                TextView textView = (TextView) adapterView.getChildAt(0);
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                }
                loadGreenIndexImages(mYearMonthList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupGreenIndexImagesSlider() {
        // Resets the thumbnail counter, since the cards built next will each report again.
        mImagesLoaded = 0;
        mImagesCards.removeAllViews();
        GreenIndexImagesAdapter greenIndexImagesAdapter = new GreenIndexImagesAdapter(mGreenIndexImages, mContext);
        mImagesViewPager.setAdapter(greenIndexImagesAdapter);
        loadGreenIndexImagesSelector();
        // Index size() is past the end; ViewPager clamps it to the last page, matching the last
        // card, which starts with the indicator.
        mImagesViewPager.setCurrentItem(mGreenIndexImages.size());
        mImagesViewPager.addOnPageChangeListener(mImagesViewPagerListener);
    }

    /**
     * Inflates one dated card per image in list order, so card index equals pager position; the
     * click handlers and the page listener rely on that.
     */
    private void loadGreenIndexImagesSelector() {
        //Remove all previous options
        mImagesCards.removeAllViews();
        //Load new options
        LayoutInflater layoutInflater = this.getLayoutInflater();
        String imagesPath = mLocalDataManager.getGreenIndexImagesPath(mUserId, mField.getId(), mCrop.getId());
        for (int i = 0; i < mGreenIndexImages.size(); i++) {
            View image = layoutInflater.inflate(R.layout.green_index_image_card, null);
            ImageView imageView = image.findViewById(R.id.GIIC_image);

            //Load image
            mLocalDataManager.loadImage(imagesPath, mGreenIndexImages.get(i).getUrl(), imageView, this);

            //Set date of image
            TextView dateTitle = image.findViewById(R.id.GIIC_date);
            dateTitle.setText(mDateTimeManager.getStringMonthAndDay(mGreenIndexImages.get(i).getDate(), mContext));

            //Show indicator only if it is the last
            if (i == mGreenIndexImages.size() - 1) {
                View indicator = image.findViewById(R.id.GIIC_selection_indicator);
                indicator.setVisibility(View.VISIBLE);
            }

            mImagesCards.addView(image);
        }

        for (int i = 0; i < mGreenIndexImages.size(); i++) {
            final int imagePosition = i;
            View view = mImagesCards.getChildAt(i);
            // Clicking a card moves the slider to its page and leaves its indicator the only
            // visible one.
            view.setOnClickListener(clickedCard -> {
                    //Remove indicators
                    for (int cardIndex = 0; cardIndex < mImagesCards.getChildCount(); cardIndex++) {
                        mImagesCards.getChildAt(cardIndex).findViewById(R.id.GIIC_selection_indicator).setVisibility(View.GONE);
                    }
                    //Move to image
                    mImagesViewPager.setCurrentItem(imagePosition);
                    //Add current indicator
                    View currentIndicator = mImagesCards.getChildAt(imagePosition).findViewById(R.id.GIIC_selection_indicator);
                    currentIndicator.setVisibility(View.VISIBLE);
            });
        }

        //Move to the last option
        mHorizontalScrollView = findViewById(R.id.GIA_images_cards_scroll);
        // Posted so the scroll runs after the new cards are laid out; scrolling to the right end
        // brings the last card into view.
        mHorizontalScrollView.post(() -> {
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
        });
    }

    /**
     * Replaces the menu item with a padded ImageView as its action view, with padding in pixels
     * and leftPadding also used at top and bottom. The action view takes the item's clicks, so
     * each click is forwarded to onOptionsItemSelected.
     */
    private void setMenuItemSize(MenuItem menuItem, int leftPadding, int rightPadding) {
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(menuItem.getIcon());
        imageView.setPadding(leftPadding, leftPadding, rightPadding, leftPadding);
        MenuItemCompat.setActionView(menuItem, imageView);
        imageView.setOnClickListener(view -> onOptionsItemSelected(menuItem));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.green_index_menu, menu);
        // Item 0 of the inflated menu is the description button.
        MenuItem menuItemDescription = menu.getItem(0);
        setMenuItemSize(menuItemDescription, 14, 12);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.GIM_description_button:
                //Get layout inflater
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View view = null;
                if (inflater != null) {
                    view = inflater.inflate(R.layout.green_index_description, null);
                }
                //Generate and show dialog
                Dialogs.getInstance().getSingleButtonCustomViewDialog(getString(R.string.green_index_description_title), view, getString(R.string.close_lower_case), mContext, () -> {

                }).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps the cards in step with swipes: the selected page clicks its card to update the
     * indicators, and that click's setCurrentItem for the page already shown changes nothing.
     */
    private ViewPager.OnPageChangeListener mImagesViewPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            View view = mImagesCards.getChildAt(position);
            view.callOnClick();

            // check if the view position is left of the scroll view
            Rect scrollBounds = new Rect();
            mHorizontalScrollView.getHitRect(scrollBounds);
            // getLocalVisibleRect is false when the card is fully off screen. A hidden card left
            // of the scroll offset scrolls the row to its start; any other hidden card scrolls to
            // x equal to the scroll view's width.
            if (!view.getLocalVisibleRect(scrollBounds) && view.getLeft() < mHorizontalScrollView.getScrollX()) {
                // child left of ScrollView so scroll accordingly
                mHorizontalScrollView.smoothScrollTo(0, 0);
            }

            // check if the view position is right of the scroll view
            else if (!view.getLocalVisibleRect(scrollBounds)) {
                // child right of ScrollView so scroll accordingly
                mHorizontalScrollView.smoothScrollTo(mHorizontalScrollView.getWidth(), 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setupRefreshImageAnimation() {
        // Builds a linear rotation around the icon's centre, one turn per 2000 ms, repeating
        // without end. It is attached and cancelled at once so the icon stays still until
        // startUpdateLoading.
        mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration(2000);
        mUpdateImage.setAnimation(mRotateAnimation);
        mRotateAnimation.cancel();
    }

    private void startUpdateLoading() {
        mUpdatingIndicator.setVisibility(View.VISIBLE);
        mUpdateImage.startAnimation(mRotateAnimation);
    }

    private void stopUpdateLoading() {
        mRotateAnimation.cancel();
        mUpdatingIndicator.setVisibility(View.GONE);
    }

    /**
     * Creates a new dialog on each call, dismissing any earlier one, and blocks back presses until
     * hideProgressDialog runs.
     */
    protected void showProgressDialog(String message) {
        //Prevent user back press
        mBackPressAllowed = false;

        //Hide if was shown before
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        //Show
        mProgressDialog = mDialogs.getProgressDialog(message, mContext);
        mProgressDialog.show();
    }

    /**
     * Can be called with nothing shown, and it always re-enables back presses.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }

        //Allow user back press
        mBackPressAllowed = true;
    }

    @Override
    public void onBackPressed() {
        //Prevent user back press
        if (mBackPressAllowed) {
            super.onBackPressed();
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

    @Override
    public void onDestroy() {
        // Closes the dialog before the activity is torn down, so it is not left attached to a
        // destroyed window.
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Counts loaded thumbnails and closes the dialog once the count reaches the list size, e.g.
     * after five reports for five cards. Reports after that close it again, which changes nothing.
     */
    @Override
    public void onSuccess(int imagesLoaded) {
        mImagesLoaded += imagesLoaded;
        if (mImagesLoaded >= mGreenIndexImages.size()) {
            hideProgressDialog();
        }
    }

    @Override
    public void onFail() {
        // A failed thumbnail counts as one, so failures do not keep the dialog open.
        mImagesLoaded++;
        if (mImagesLoaded >= mGreenIndexImages.size()) {
            hideProgressDialog();
        }
    }

}
