/*
 * Shows weather for the selected field as two swipeable tabs, an extended forecast and a rainfall
 * calendar, under a toolbar with the field's name and area. onCreate builds the pager and tabs and
 * loads a header banner and an interstitial ad. The page listener swaps tab colours and logs a
 * screen-view event for each page. The interstitial is shown from its load callback. If the
 * BoosterAgro singleton has no field, the toolbar gets no title, subtitle or up button.
 */
package com.minerix.boosteragro.controllers.fields.weather;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.BaseFragmentPagerAdapter;
import com.minerix.boosteragro.controllers.fields.weather.events.EventsCalendarFragment;
import com.minerix.boosteragro.controllers.fields.weather.extended.ExtendedWeatherFragment;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.utils.AdvertisingManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class FieldWeatherActivity extends AppCompatActivity {

    /**
     * SCREEN selects the stored advertisement from LocalDataManager. SCREEN_POPUP is the screen
     * name passed with it to loadHeaderAdvertisement.
     */
    private static final String SCREEN = "field_weather";
    private static final String SCREEN_POPUP = "field_weather_popup";

    private SmartTabLayout mSmartTabLayout;
    private InterstitialAd mAdMobInterstitial;
    private static final String INTERSTICIAL_AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private FirebaseTracker mFirebaseTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.field_weather_activity);

        mSmartTabLayout = findViewById(R.id.FWA_sliding_tabs);
        ViewPager viewPager = findViewById(R.id.FWA_pager);
        ImageView headerBanner = findViewById(R.id.FWA_ad_container);
        AdvertisingManager.getInstance().loadHeaderAdvertisement(SCREEN_POPUP, LocalDataManager.getInstance().getAdvertisement(SCREEN), headerBanner, this);

        ArrayList<Fragment> fragments = new ArrayList<>();
        // Order matters: index 0 is the forecast and index 1 the calendar, matching titles and the
        // cases in onPageSelected.
        fragments.add(new ExtendedWeatherFragment());
        fragments.add(new EventsCalendarFragment());

        final ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.extended_forecast));
        titles.add(getString(R.string.rainfall_calendar_lower_case));

        viewPager.setAdapter(new BaseFragmentPagerAdapter(this.getSupportFragmentManager(), fragments, titles));
        // With only two pages, a limit of 2 keeps both fragments alive while swiping between them.
        viewPager.setOffscreenPageLimit(2);
        mSmartTabLayout.setViewPager(viewPager);
        mSmartTabLayout.setOnPageChangeListener(mOnPageChangeListener);

        // These starting colours are the same as onPageSelected's case 0, so the first page looks
        // the same before any swipe.
        mSmartTabLayout.getTabAt(1).setBackgroundColor(getResources().getColor(R.color.rainfall_calendar_dark_blue));
        mSmartTabLayout.setBackgroundColor(getResources().getColor(R.color.extended_weather_green));

        setupActionBar();

        mAdMobInterstitial = new InterstitialAd(this);
        mAdMobInterstitial.setAdUnitId(INTERSTICIAL_AD_UNIT);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is requested during creation, and its listener decides later whether to show it.
        mAdMobInterstitial.loadAd(adRequest);
        mAdMobInterstitial.setAdListener(mAdMobIntersticialListener);

        mFirebaseTracker = FirebaseTracker.getInstance(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs the forecast screen name. Page changes log their own names in
        // onPageSelected.
        mFirebaseTracker.trackEvent("screen_view", "screen_name", "Extended Weather");
    }


    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Field field = BoosterAgro.getInstance().getField();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && field != null) {
            actionBar.setTitle(field.getName());
            // A whole area such as 12.0 shows as "12 ha". Otherwise the first subtitle is replaced
            // by the full value, so 12.5 gives "12.5 ha". Zero or negative areas show a dash.
            if (field.getArea() > 0) {
                actionBar.setSubtitle(getString(R.string.area) + ": " + Double.valueOf(field.getArea()).intValue() + " ha");
                if (!(field.getArea() + "").endsWith(".0")) {
                    actionBar.setSubtitle(getString(R.string.area) + ": " + field.getArea() + " ha");
                }
            } else {
                actionBar.setSubtitle(getString(R.string.area) + ": -");
            }
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.field_weather_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just finishes this activity rather than navigating to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // The selected tab turns transparent so the strip colour shows through: green for the
            // forecast, dark blue for the calendar. The other tab takes the other page's colour,
            // and the page is logged as a screen view.
            switch (position) {
                case 0:
                    mSmartTabLayout.getTabAt(0).setBackgroundColor(getResources().getColor(R.color.transparent));
                    mSmartTabLayout.getTabAt(1).setBackgroundColor(getResources().getColor(R.color.rainfall_calendar_dark_blue));
                    mSmartTabLayout.setBackgroundColor(getResources().getColor(R.color.extended_weather_green));
                    mFirebaseTracker.trackEvent("screen_view", "screen_name", "Extended Weather");
                    break;
                case 1:
                    mSmartTabLayout.getTabAt(0).setBackgroundColor(getResources().getColor(R.color.extended_weather_green));
                    mSmartTabLayout.getTabAt(1).setBackgroundColor(getResources().getColor(R.color.transparent));
                    mSmartTabLayout.setBackgroundColor(getResources().getColor(R.color.rainfall_calendar_dark_blue));
                    mFirebaseTracker.trackEvent("screen_view", "screen_name", "Events Calendar");
                    break;
            }
            invalidateOptionsMenu();
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Only onAdLoaded acts; the other callbacks are left empty.
     */
    private AdListener mAdMobIntersticialListener = new AdListener() {
        @Override
        public void onAdOpened() {}
        @Override
        public void onAdClosed() {}
        @Override
        public void onAdLoaded() {
            // Show the interstitial only while the activity is in the foreground
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                mAdMobInterstitial.show();
            }
        }
        @Override
        public void onAdLeftApplication() {
        }
        @Override
        public void onAdClicked() {
        }
    };
}
