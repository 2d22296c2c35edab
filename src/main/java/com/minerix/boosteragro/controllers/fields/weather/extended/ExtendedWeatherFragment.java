/*
 * Shows a multi-day weather forecast for the current field as a horizontal bar of up to ten day
 * cards above a list of hourly groups per day, and keeps the two in step: scrolling the list
 * highlights a card, and tapping a card jumps the list. onAttach caches singletons, the user id
 * and the field. onViewCreated reads a locally stored forecast when none is held in memory. Each
 * onResume calls loadExtendedWeather, which renders usable cached data and refreshes it in the
 * background when it is six hours old or older, or else downloads it behind a progress dialog. A
 * successful download replaces mGroupedExtendedWeather, redraws the screen and is stored locally.
 * mSelectedDayIndex and mScrollAnimationActive are shared between the card click handlers and the
 * list scroll listener.
 */
package com.minerix.boosteragro.controllers.fields.weather.extended;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.ViewPagerFragment;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.weather.DailyWeather;
import com.minerix.boosteragro.models.weather.GroupedDateWeather;
import com.minerix.boosteragro.models.weather.GroupedExtendedWeather;
import com.minerix.boosteragro.models.weather.GroupedWeather;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.minerix.boosteragro.utils.DateTimeManager;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.minerix.boosteragro.utils.view.ResourcesManager;
import com.minerix.boosteragro.webservices.GetGroupedExtendedWeatherService;
import com.minerix.boosteragro.webservices.WebServicesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ExtendedWeatherFragment extends ViewPagerFragment {
    /**
     * Null until it is loaded from local storage or the web service. loadExtendedWeatherInterface
     * writes the trimmed day list back into this object, so after rendering it holds only today
     * and later days.
     */
    private GroupedExtendedWeather mGroupedExtendedWeather = null;
    /**
     * Gate for the list scroll listener. A card tap sets it false before jumping the list, and a
     * delayed task sets it true again 340 ms later, so the scroll callbacks caused by that jump
     * don't move the selection.
     */
    private boolean mScrollAnimationActive = true;
    private HorizontalScrollView mDailyWeathersScroll;
    private LinearLayout mDailyWeathersContainer;
    private TextView mDay;
    private LayoutInflater mLayoutInflater;
    private ListView mExtendedWeatherList;
    private RelativeLayout mUpdatingIndicator;
    private ImageView mRefreshImage;
    private TextView mUpdateInfoFooterData;
    private RotateAnimation mRotateAnimation;
    /**
     * Index of the highlighted child of mDailyWeathersContainer, also used to pick the grouped day
     * for the toolbar text; it is set to 0 on attach and each time the bar is rebuilt.
     */
    private int mSelectedDayIndex;
    private String mUserId;
    private Field mField;
    private Context mContext;
    private FrameLayout mAdMobBannerContainer;
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private DateTimeManager mDateTimeManager;
    private ResourcesManager mResourcesManager;
    /**
     * Built in onCreateView but shown only on a first load without usable data;
     * stopUpdateAnimation cancels it on both success and error.
     */
    private ProgressDialog mProgressDialog = null;

    private static final String BANNER_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cache needed values
        mContext = context;
        // The inflater comes from the attaching context and is used later for day cards and the
        // info dialog contents.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLocalDataManager = LocalDataManager.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();
        mDateTimeManager = DateTimeManager.getInstance();
        mResourcesManager = ResourcesManager.getInstance();
        // The user id is part of the web request, the local storage key and the temperature unit
        // key.
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);
        // The field is read once per attach; its id keys local storage, and its latitude,
        // longitude and GMT offset form the forecast request.
        mField = BoosterAgro.getInstance().getField();
        mSelectedDayIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.extended_weather_fragment, container, false);

        // Cache views
        mDailyWeathersScroll = rootView.findViewById(R.id.EWF_daily_weathers_bar_scroll);
        mDailyWeathersContainer = rootView.findViewById(R.id.EWF_daily_weathers_bar);
        mDay = rootView.findViewById(R.id.EWF_day);
        mExtendedWeatherList = rootView.findViewById(R.id.EWF_extended_weather_list);
        mAdMobBannerContainer = rootView.findViewById(R.id.EWF_ad_mob_banner_container);
        mUpdatingIndicator = rootView.findViewById(R.id.EWF_updating_indicator);
        mRefreshImage = rootView.findViewById(R.id.UIF_updating_image);
        mUpdateInfoFooterData = rootView.findViewById(R.id.UIF_indicator_message);

        // Setup info buttons
        final View rainfallInfoButton = rootView.findViewById(R.id.EWF_rainfall_info_button);
        rainfallInfoButton.setOnClickListener(mRainfallInfoButtonListener);
        final View temperatureInfoButton = rootView.findViewById(R.id.EWF_temperature_info_button);
        temperatureInfoButton.setOnClickListener(mTemperatureInfoButtonListener);
        final View humidityInfoButton = rootView.findViewById(R.id.EWF_humidity_info_button);
        humidityInfoButton.setOnClickListener(mHumidityInfoButtonListener);
        final View windGustInfoButton = rootView.findViewById(R.id.EWF_wind_gust_info_button);
        windGustInfoButton.setOnClickListener(mWindGustInfoButtonListener);
        final View sprayableInfoButton = rootView.findViewById(R.id.EWF_sprayable_info_button);
        sprayableInfoButton.setOnClickListener(mSprayableInfoButtonListener);

        // Disable scrolling bar
        mDailyWeathersScroll.setHorizontalScrollBarEnabled(false);
        // Only built here; showProgressDialog shows it when there is no usable cached forecast.
        mProgressDialog = Dialogs.getInstance().getProgressDialog(getString(R.string.loading_extended_forecast), mContext);

        // Must run after mRefreshImage is found, because it attaches the rotation to that view.
        setupRefreshImageAnimation();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Local storage is read only when nothing is held in memory, so a view recreated on the
        // same fragment instance reuses the forecast it already has. Without a field the forecast
        // stays null and loadExtendedWeather downloads.
        if (mGroupedExtendedWeather == null) {
            if (mField != null) {
                mGroupedExtendedWeather = mLocalDataManager.getGroupedExtendedWeather(mUserId, mField.getId());
            }
        }

        AdvertisingManager.getInstance().loadAdMobBanner(mAdMobBannerContainer, BANNER_AD_UNIT, mContext);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the page re-renders the forecast and can trigger a
        // refresh.
        loadExtendedWeather();
    }

    private void loadExtendedWeather() {
        // Cached data counts as usable only when it has at least one grouped day and non-empty
        // source data. Usable data is shown at once and refreshed in the background with the small
        // spinner; otherwise a blocking download runs.
        if (mGroupedExtendedWeather != null && mGroupedExtendedWeather.getGroupedDateWeathers().size() > 0 && !mGroupedExtendedWeather.getWeatherSourceData().isEmpty()) {
            // Since we already have some data we load it in the UI
            loadExtendedWeatherInterface();

            // Regardless of the fact that we have some data we check if we need to update it
            if (!isExtendedWeatherUpdated()) {
                downloadExtendedWeather(true);
            }
        }
        else {
            downloadExtendedWeather(false);
        }
    }

    /**
     * isUpdating chooses the feedback: true shows the spinner over visible data, false shows the
     * progress dialog. Both callbacks call stopUpdateAnimation, which ends either one.
     */
    private void downloadExtendedWeather(boolean isUpdating) {
        // If no data is available in locale we show a progress dialog
        if (isUpdating) {
            // Start update by showing animation
            startUpdateAnimation();
        } else {
            // Start update by showing progress dialog
            showProgressDialog();
        }

        // The UI work in the callback is guarded by isAdded, so a response that arrives after the
        // fragment has left its activity touches no views, although it is still stored locally.
        mWebServicesManager.getGroupedExtendedWeather(mUserId, mField.getLatitude(), mField.getLongitude(), mField.getGmtOffset(), new GetGroupedExtendedWeatherService.GetGroupedExtendedWeatherServiceListener() {
            @Override
            public void onSuccess(GroupedExtendedWeather groupedExtendedWeather) {
                // The response replaces the cache only when there is no cache, its update time
                // differs from the cached one, or the cached source data is empty. Otherwise this
                // callback only ends the update.
                if (mGroupedExtendedWeather == null || groupedExtendedWeather.getUpdatedAt() != mGroupedExtendedWeather.getUpdatedAt() || mGroupedExtendedWeather.getWeatherSourceData().isEmpty()) {
                    // Cache extended weather data
                    mGroupedExtendedWeather = groupedExtendedWeather;

                    // Load grouped extended weather
                    if (isAdded()) {
                        loadExtendedWeatherInterface();
                    }

                    // Store data in local in order to set it there as updated
                    mLocalDataManager.storeGroupedExtendedWeather(mUserId, mField.getId(), mGroupedExtendedWeather);
                }

                // Stop animation
                stopUpdateAnimation();
            }

            // An error leaves whatever is held untouched and only stops the feedback, so without a
            // cache the screen stays empty.
            @Override
            public void onError(int code) {
                // Stop animation
                stopUpdateAnimation();
            }
        });
    }

    /**
     * Order matters: the days are trimmed and written back first, so the bar, the adapter and the
     * scroll listener all index the same trimmed list.
     */
    private void loadExtendedWeatherInterface() {
        // Replace grouped weathers with updated grouped date weather objects
        ArrayList<GroupedDateWeather> groupedDateWeathers = getUpdatedGroupedDateWeathers(mGroupedExtendedWeather.getGroupedDateWeathers());
        mGroupedExtendedWeather.setGroupedDateWeathers(groupedDateWeathers);

        // Load dates weathers in the bar and set listener
        try {
            // Any exception while building the bar, such as a ParseException from a day string, is
            // printed and swallowed. The list below is still filled, but the bar may be left
            // partly built.
            loadDailyWeathersBar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Load list adapter
        ExtendedWeatherAdapter extendedWeatherAdapter = new ExtendedWeatherAdapter(mContext, mGroupedExtendedWeather.getWeatherSourceData(), groupedDateWeathers);
        mExtendedWeatherList.setAdapter(extendedWeatherAdapter);
        mExtendedWeatherList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt returns null for an index outside the bar. The bar has at most ten
                // cards, so list positions beyond them leave the selection where it is.
                View selectedDailyWeather = mDailyWeathersContainer.getChildAt(firstVisibleItem);

                // Skipped while a card tap is driving the list, and while the bar is empty.
                if (mDailyWeathersContainer.getChildCount() > 0 && mScrollAnimationActive && selectedDailyWeather != null) {
                    // Unselect current selected day weather (previous)
                    View currentDailyWeather = mDailyWeathersContainer.getChildAt(mSelectedDayIndex);
                    View currentDailyWeatherContainer = currentDailyWeather.findViewById(R.id.D_container);
                    currentDailyWeatherContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
                    TextView currentDayTextView = mDailyWeathersContainer.getChildAt(mSelectedDayIndex).findViewById(R.id.DW_day);
                    currentDayTextView.setTextColor(getResources().getColor(android.R.color.black));

                    // Select new day weather
                    mSelectedDayIndex = firstVisibleItem;
                    View selectedDailyWeatherContainer = selectedDailyWeather.findViewById(R.id.D_container);
                    selectedDailyWeatherContainer.setBackgroundColor(getResources().getColor(R.color.extended_weather_green));
                    TextView selectedDayTextView = selectedDailyWeather.findViewById(R.id.DW_day);
                    selectedDayTextView.setTextColor(getResources().getColor(android.R.color.white));

                    // Update toolbar day
                    GroupedDateWeather day = mGroupedExtendedWeather.getGroupedDateWeathers().get(mSelectedDayIndex);
                    mDay.setText(getDay(mSelectedDayIndex, day));

                    // When the card after the selected one is not visible, the bar scrolls so that
                    // card's right edge meets the bar's right edge. Example: a bar width of 400
                    // and a next card right edge of 560 give smoothScrollTo(160, 0).
                    if (mSelectedDayIndex + 1 < mDailyWeathersContainer.getChildCount()) {
                        View nextDayInSet = mDailyWeathersContainer.getChildAt(mSelectedDayIndex + 1);

                        final int width = mDailyWeathersScroll.getWidth();
                        final int end = nextDayInSet.getRight();

                        Rect rect = new Rect();
                        mDailyWeathersScroll.getHitRect(rect);
                        // getLocalVisibleRect overwrites rect and returns false only when no part
                        // of the card is on screen, so a partly visible next card triggers no
                        // scroll.
                        if (!nextDayInSet.getLocalVisibleRect(rect)) {
                            mDailyWeathersScroll.smoothScrollTo(end - width, 0);
                        }
                    }
                }
            }
        });

        // On the cached path this runs before downloadExtendedWeather starts the spinner, so a
        // background refresh keeps its spinner until the callback ends it.
        stopUpdateAnimation();
    }

    /**
     * Drops every day before today and, within today's entry, every hour group that starts before
     * the current period. The search stops at the entry equal to today's string, so the first kept
     * entry is always today. Example: days [Mon, Tue, Wed] with today Tue give [Tue, Wed]. When
     * today is absent, startingIndex ends at the list size and the result is empty, even if all
     * the days lie in the future.
     */
    private ArrayList<GroupedDateWeather> getUpdatedGroupedDateWeathers(ArrayList<GroupedDateWeather> groupedDateWeathers) {
        // Delete outdated grouped date weather objects
        ArrayList<GroupedDateWeather> updateGroupedDateWeathers = new ArrayList<>();

        // Get starting index
        int startingIndex;

        // We get today date and in this way we know if we need to remove some grouped date weathers for having unnecessary data
        Calendar today = Calendar.getInstance();
        // Adding zero days leaves the calendar at the current instant.
        today.add(Calendar.DATE, 0);
        Date now = today.getTime();

        // Formats today with the device's default time zone, so the comparison matches only day
        // strings in exactly yyyy-MM-dd form.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDay = dayFormat.format(now);

        for (startingIndex = 0; startingIndex < groupedDateWeathers.size(); startingIndex++) {
            GroupedDateWeather groupedDateWeather = groupedDateWeathers.get(startingIndex);
            String groupedDateWeatherDay = groupedDateWeather.getDay();

            if (todayDay.equals(groupedDateWeatherDay)) {
                break;
            }
        }

        // Now that we have starting index we create a sub list
        updateGroupedDateWeathers.addAll(groupedDateWeathers.subList(startingIndex, groupedDateWeathers.size()));
        // We get first updated day
        if (updateGroupedDateWeathers.size() > 0) {
            // Now we remove all old data from that day in a sub-sub list, we start from hours newer than now
            int actualPeriodStartHour = DateTimeManager.getInstance().getActualDayPeriodStartHour();

            // Get first date weather
            GroupedDateWeather groupedDateWeather = updateGroupedDateWeathers.get(0);

            int startingHourIndex;
            ArrayList<GroupedWeather> groupedWeathers = groupedDateWeather.getGroupedWeathers();
            // Keeps everything from the first group whose hour is at or after the period start.
            // Example: hours 0, 6, 12, 18 with a start of 12 keep 12 and 18. If no hour reaches
            // the start, today keeps no groups.
            for (startingHourIndex = 0; startingHourIndex < groupedWeathers.size(); startingHourIndex++) {
                GroupedWeather groupedWeather = groupedWeathers.get(startingHourIndex);
                int hour = groupedWeather.getHour();

                if (actualPeriodStartHour <= hour) {
                    break;
                }
            }

            ArrayList<GroupedWeather> updatedGroupedWeathers = new ArrayList<>();
            updatedGroupedWeathers.addAll(groupedWeathers.subList(startingHourIndex, groupedWeathers.size()));
            // Changes the day object taken from the input list, so the trimmed hours also appear
            // in any list that shares that object.
            groupedDateWeather.setGroupedWeathers(updatedGroupedWeathers);
        }

        return updateGroupedDateWeathers;
    }

    /**
     * Rebuilds the bar from the daily weathers. It skips to today, takes at most ten days, and
     * inflates one card per day showing a weekday abbreviation with the day number, an icon, max
     * and min temperature in the user's unit, and rainfall in mm. Each card gets a click handler
     * that moves the highlight and jumps the list.
     */
    private void loadDailyWeathersBar() throws ParseException {
        // Clean all the days in daily weather bar in order to create new ones with correct data
        mDailyWeathersContainer.removeAllViews();
        // The new bar starts with its first day, so the selection never points past its end.
        mSelectedDayIndex = 0;

        // Now we need to get daily weathers and remove all dates older than today
        ArrayList<DailyWeather> dailyWeathers = mGroupedExtendedWeather.getDailyWeathers();

        // We get today date and in this way we know if we need to remove some grouped date weathers for having unnecessary data
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDay = dayFormat.format(new Date());

        int startingDailyWeatherIndex;
        // Same search for today as in getUpdatedGroupedDateWeathers: without a matching day the
        // index equals the size, and the bar stays empty.
        for (startingDailyWeatherIndex = 0; startingDailyWeatherIndex < dailyWeathers.size(); startingDailyWeatherIndex++) {
            DailyWeather dailyWeather = dailyWeathers.get(startingDailyWeatherIndex);
            String dailyWeatherDay = dailyWeather.getDay();

            if (dailyWeatherDay.equals(todayDay)) {
                break;
            }
        }

        // Get selected units
        UnitsConverter unitsConverter = UnitsConverter.getInstance();

        // Now we need to create the daily weathers starting from today
        ArrayList<DailyWeather> newDailyWeathers = new ArrayList<>();
        int rangeStart = startingDailyWeatherIndex;
        int rangeEnd = dailyWeathers.size();
        newDailyWeathers.addAll(dailyWeathers.subList(rangeStart, rangeEnd));

        // Now for better organization and reduce amount of data shown to users we only show 10 next days
        int moreRestrictiveRangeStart = 0;
        // Example: 14 days from today give 10 cards, and 4 days give 4.
        int moreRestrictiveRangeEnd = 10;

        if (newDailyWeathers.size() < 10) {
            moreRestrictiveRangeEnd = newDailyWeathers.size();
        }

        // Get the final list and shorter list
        ArrayList<DailyWeather> lastNewDailyWeathers = new ArrayList<>();
        lastNewDailyWeathers.addAll(newDailyWeathers.subList(moreRestrictiveRangeStart, moreRestrictiveRangeEnd));
        // Captured by every click handler for the toolbar text, so each handler uses the list as
        // it is at build time.
        ArrayList<GroupedDateWeather> groupedDateWeathers = mGroupedExtendedWeather.getGroupedDateWeathers();

        // Since lastDailyWeathers size never greater than daily weather size we use last one for the amount of bucles
        SimpleDateFormat loggerFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dailyDayFormat = new SimpleDateFormat("d");
        Calendar calendar = Calendar.getInstance();
        // The key is specific to the user. Stored temperatures are Celsius and are converted with
        // this unit for each card.
        String temperatureUnit = mLocalDataManager.getUserDataParam(mUserId + "_temperature_unit", mContext);

        for (int index = 0; index < lastNewDailyWeathers.size(); index++) {
            // Inflate layout view
            View dayView = mLayoutInflater.inflate(R.layout.daily_weather, null);

            // Getting dailyData
            DailyWeather dailyWeather = lastNewDailyWeathers.get(index);

            // Day, month
            Date day = loggerFormat.parse(dailyWeather.getDay());

            if (day != null) {
                calendar.setTime(day);
            }

            View container = dayView.findViewById(R.id.D_container);
            container.setBackgroundColor(getResources().getColor(android.R.color.white));

            int dayOfTheWeekInt = calendar.get(Calendar.DAY_OF_WEEK);
            // The weekday name is cut to three characters and the day number is appended, e.g. the
            // name "Monday" with day 7 gives "Mon 7".
            String dayOfTheWeekString = mDateTimeManager.getDayOfTheWeek(dayOfTheWeekInt, mContext).substring(0, 3) + " " + dailyDayFormat.format(day);

            final TextView dayText = dayView.findViewById(R.id.DW_day);
            dayText.setTextColor(getResources().getColor(android.R.color.black));
            dayText.setText(dayOfTheWeekString);

            // Icon
            ImageView iconImageView = dayView.findViewById(R.id.DW_icon);
            mResourcesManager.setDescriptiveImage(dailyWeather.getIconCode(), iconImageView);

            // Min max temperatures
            int maxTemperature = unitsConverter.fromCelsiusToUnit(dailyWeather.getMaxTemperature(), temperatureUnit, mContext);
            int minTemperature = unitsConverter.fromCelsiusToUnit(dailyWeather.getMinTemperature(), temperatureUnit, mContext);

            // Example: a max of 28 and a min of 15 give "28°/15°".
            String tempString = maxTemperature + "°/" + minTemperature + "°";
            TextView tempTextView = dayView.findViewById(R.id.DW_max_min_temp);
            tempTextView.setText(tempString);

            // Rainfall
            String fixedRainString = "" + dailyWeather.getRainfall();
            String finalRainValue = unitsConverter.deleteUselessDecimals(fixedRainString);

            TextView rainTextView = dayView.findViewById(R.id.DW_rainfall);
            rainTextView.setText(finalRainValue + " " + getString(R.string.mm));

            // A final copy of the loop index for the click lambda.
            final int dailyWeatherIndex = index;

            // Clears the highlight from the previously selected card and moves it to this one,
            // updates the toolbar text and jumps the list to the same index.
            dayView.setOnClickListener(v -> {
                mDailyWeathersContainer.getChildAt(mSelectedDayIndex).findViewById(R.id.D_container).setBackgroundColor(getResources().getColor(android.R.color.white));
                ((TextView) mDailyWeathersContainer.getChildAt(mSelectedDayIndex).findViewById(R.id.DW_day)).setTextColor(getResources().getColor(android.R.color.black));

                mSelectedDayIndex = dailyWeatherIndex;

                dayView.findViewById(R.id.D_container).setBackgroundColor(getResources().getColor(R.color.extended_weather_green));
                dayText.setTextColor(getResources().getColor(android.R.color.white));

                // Update toolbar day
                if (mSelectedDayIndex < groupedDateWeathers.size()) {
                    mDay.setText(getDay(mSelectedDayIndex, groupedDateWeathers.get(mSelectedDayIndex)));
                } else {
                    mDay.setText(getDay(mSelectedDayIndex, groupedDateWeathers.get(groupedDateWeathers.size() - 1)));
                }

                // Turned off first so the onScroll calls caused by setSelection don't overwrite
                // the index just chosen.
                mScrollAnimationActive = false;
                mExtendedWeatherList.setSelection(dailyWeatherIndex);

                // If we press a daily weather then its index and the grouped hourly data for that index by using java
                // we make active the scroll animation to true in order to avoid inconsistencies in the data for
                // firstVisibleItem variable in AbsListView.OnScrollListener onScroll() when we click
                new Handler().postDelayed(() -> mScrollAnimationActive = true, 340);
            });

            mDailyWeathersContainer.addView(dayView);
        }
    }

    /**
     * Builds the toolbar label: the "today" string plus the day number when index is 0 and the day
     * equals today's date, otherwise the full weekday name plus the day number. When the parse
     * returns null, the current date is used, and a ParseException yields an empty string.
     */
    private String getDay(int index, GroupedDateWeather groupedDateWeather) {
        SimpleDateFormat loggerFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat groupedDayDateWeatherFormat = new SimpleDateFormat("d");

        try {
            Date groupedDateWeatherDay = loggerFormat.parse(groupedDateWeather.getDay());
            // Both conditions are needed: a later day shown at index 0, or today's date at another
            // index, gets the weekday form.
            if (index == 0 && groupedDateWeather.getDay().equals(loggerFormat.format(new Date()))) {
                return getString(R.string.today) + " " + groupedDayDateWeatherFormat.format(groupedDateWeatherDay == null? new Date() : groupedDateWeatherDay);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(groupedDateWeatherDay == null? new Date() : groupedDateWeatherDay);

                int dayOfTheWeekInt = calendar.get(Calendar.DAY_OF_WEEK);
                return mDateTimeManager.getDayOfTheWeek(dayOfTheWeekInt, mContext) + " " + groupedDayDateWeatherFormat.format(groupedDateWeatherDay == null? new Date() : groupedDateWeatherDay);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    private boolean isExtendedWeatherUpdated() {
        // 1000 * 60 * 60 * 6 = 21,600,000 ms, compared against getUpdatedAt as epoch milliseconds.
        // Example: data updated 5 hours ago counts as current, 7 hours ago triggers a refresh.
        return (System.currentTimeMillis() - mGroupedExtendedWeather.getUpdatedAt()) < 1000 * 60 * 60 * 6;
    }

    private void showProgressDialog() {
        // Assumes onCreateView has already built the dialog.
        mProgressDialog.show();
    }

    private void setupRefreshImageAnimation() {
        // Setup refresh image animation
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration(2000);

        // Attaching and then cancelling leaves the image idle until startUpdateAnimation starts
        // it.
        mRefreshImage.setAnimation(mRotateAnimation);
        mRotateAnimation.cancel();
    }

    private void startUpdateAnimation() {
        // The isAdded guard matters because getString needs an attached fragment; while detached,
        // nothing is shown.
        if (isAdded()) {
            mUpdatingIndicator.setVisibility(View.VISIBLE);
            mRefreshImage.startAnimation(mRotateAnimation);
            mUpdateInfoFooterData.setText(getString(R.string.updating_extended_weather));
        }
    }

    private void stopUpdateAnimation() {
        // Ends both kinds of feedback at once, whichever one was started, but only while the
        // fragment is added.
        if (isAdded()) {
            mRotateAnimation.cancel();
            mUpdatingIndicator.setVisibility(View.GONE);

            if (mProgressDialog != null)
                mProgressDialog.cancel();
        }
    }

    /**
     * Each info button inflates a description layout and shows it in a single-button dialog whose
     * close callback does nothing. If the inflater is missing, the dialog gets a null view.
     */
    View.OnClickListener mRainfallInfoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View rainfallSemaphoreDescription = null;
            if (mLayoutInflater != null) {
                rainfallSemaphoreDescription = mLayoutInflater.inflate(R.layout.rainfall_semaphore_description, null);
            }

            Dialogs.getInstance().getSingleButtonCustomViewDialog(getString(R.string.rainfall_semaphore_description_title), rainfallSemaphoreDescription, getString(R.string.close_lower_case), mContext, () -> {

            }).show();
        }
    };

    View.OnClickListener mTemperatureInfoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View temperatureDescription = null;
            if (mLayoutInflater != null) {
                temperatureDescription = mLayoutInflater.inflate(R.layout.temperature_description, null);
            }

            Dialogs.getInstance().getSingleButtonCustomViewDialog(getString(R.string.temperature_description_title), temperatureDescription, getString(R.string.close_lower_case), mContext, () -> {

            }).show();
        }
    };

    View.OnClickListener mHumidityInfoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View humidityDescription = null;
            if (mLayoutInflater != null) {
                humidityDescription = mLayoutInflater.inflate(R.layout.humidity_description, null);
            }

            // The icon is set in code, so the shared description layout can carry the humidity
            // icon.
            if (humidityDescription != null) {
                ImageView icon = humidityDescription.findViewById(R.id.HD_icon);
                icon.setImageResource(R.drawable.ic_action_humidity);
            }

            Dialogs.getInstance().getSingleButtonCustomViewDialog(getString(R.string.humidity_description_title), humidityDescription, getString(R.string.close_lower_case), mContext, () -> {

            }).show();
        }
    };

    View.OnClickListener mWindGustInfoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View windGustDescription = null;
            if (mLayoutInflater != null) {
                windGustDescription = mLayoutInflater.inflate(R.layout.weather_param_description, null);
            }

            // Reuses the generic weather_param_description layout and swaps in the wind gust icon.
            if (windGustDescription != null) {
                // Change icon
                ImageView iconImageView = windGustDescription.findViewById(R.id.WPD_icon);
                iconImageView.setImageResource(R.drawable.ic_action_wind_gust);
            }

            Dialogs.getInstance().getSingleButtonCustomViewDialog(getString(R.string.wind_gust_description_title), windGustDescription, getString(R.string.close_lower_case), mContext, () -> {

            }).show();
        }
    };

    View.OnClickListener mSprayableInfoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View sprayableSemaphoreDescription = null;
            if (mLayoutInflater != null) {
                sprayableSemaphoreDescription = mLayoutInflater.inflate(R.layout.sprayable_semaphore_description, null);
            }

            // An anonymous listener with an empty body, which acts the same as the empty lambdas
            // of the other info buttons.
            Dialogs.getInstance().getSingleButtonCustomViewDialog(getString(R.string.applicable_semaphore_description_title), sprayableSemaphoreDescription, getString(R.string.close_lower_case), mContext, new Dialogs.SingleButtonDialogListener() {
                @Override
                public void onButtonPressed() {

                }
            }).show();
        }
    };

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
