/*
 * Runs a two-page flow for one field: page 0 lists its members and page 1 shares the field, both
 * held in a pager fed by SectionsPagerAdapter. Code moves between pages through goToNextPage and
 * goToPreviousPage from ViewPagerChangeListener. Each first shifts the tracked index, then runs
 * onPageChanged, which retitles the toolbar, shows or hides the keyboard, reloads members when
 * needed and logs a screen view. The Up arrow and the back key step back from page 1 and leave the
 * activity from page 0. The field comes from the BoosterAgro singleton and supplies the toolbar
 * texts.
 */
package com.minerix.boosteragro.controllers.fields.share;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.BaseActivity;
import com.minerix.boosteragro.controllers.fields.share.listener.ViewPagerChangeListener;
import com.minerix.boosteragro.controllers.fields.share.pages.FieldMembersFragment;
import com.minerix.boosteragro.controllers.fields.share.pages.ShareFieldFragment;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.utils.view.KeyboardUtil;
import com.minerix.boosteragro.utils.view.NoSwipeViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FieldMembersActivity extends BaseActivity implements ViewPagerChangeListener {

    private NoSwipeViewPager mViewPager;

    // Fragments
    private static final int MEMBERS_FRAGMENT_INDEX = 0;
    private static final int SHARE_FIELD_FRAGMENT_INDEX = 1;
    /**
     * The adapter stores here the fragments it creates or finds restored, letting the activity
     * call into them.
     */
    private Fragment mShareFieldFragment;
    private Fragment mFieldMembersFragment;

    private Field mField;
    /**
     * This follows the page shown, kept apart from the pager. It moves by one without clamping, so
     * goToNextPage must only be called from page 0 and goToPreviousPage only from page 1. It is
     * kept in the saved state, as the pager keeps its page, when the activity is recreated.
     */
    private int mViewPagerCurrentItemIndex = 0;
    private static final String PAGE_INDEX = "page_index";

    private String TAG = FieldMembersActivity.class.getSimpleName();

    private FirebaseTracker mFirebaseTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_share_field);
        // On a fresh start the bundle is null and the index stays at 0.
        if (savedInstanceState != null) {
            mViewPagerCurrentItemIndex = savedInstanceState.getInt(PAGE_INDEX);
        }

        // Create the adapter that will return a fragment for each section of the activity.
        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // Both pages stay alive, so switching does not recreate the fragments held in the fields
        // above.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(sectionsPagerAdapter);

        // Read before setUpToolbar, which dereferences it for the title and the area.
        mField = BoosterAgro.getInstance().getField();

        setUpToolbar(MEMBERS_FRAGMENT_INDEX);

        // This listener only logs pager events; toolbar and keyboard changes happen in
        // onPageChanged, not here.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled() called with: position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]");
            }

            @Override
            public void onPageSelected(final int position) {
                Log.d(TAG, "onPageSelected() called with: position = [" + position + "]");
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                Log.d(TAG, "onPageScrollStateChanged() called with: state = [" + state + "]");
            }
        });
        mFirebaseTracker = FirebaseTracker.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirebaseTracker.trackEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
                FirebaseAnalytics.Param.SCREEN_NAME, "Field Members");
    }

    /**
     * Installs the toolbar as the action bar on every call, then sets texts for the given page;
     * any other index leaves the texts as they are. Any exception, including one from a null
     * mField, is caught and printed, leaving the toolbar as far as it got.
     */
    private void setUpToolbar(final int tabIndex) {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            final ActionBar supportActionBar = getSupportActionBar();
            if (tabIndex == MEMBERS_FRAGMENT_INDEX) {
                supportActionBar.setTitle(mField.getName());
                // Example: area 12.0 prints as "12.0", which ends in ".0", so the subtitle stays
                // "<area label>: 12 ha"; area 12.5 first gives "12 ha" and is then overwritten
                // with "12.5 ha". Zero or a negative area shows a dash.
                if (mField.getArea() > 0) {
                    supportActionBar.setSubtitle(getString(R.string.area) + ": " + (new Double(mField.getArea())).intValue() + " ha");
                    if (!("" + mField.getArea()).endsWith(".0")) {
                        supportActionBar.setSubtitle(getString(R.string.area) + ": " + mField.getArea() + " ha");
                    }
                } else {
                    supportActionBar.setSubtitle(getString(R.string.area) + ": -");
                }

                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            } else if (tabIndex == SHARE_FIELD_FRAGMENT_INDEX) {
                supportActionBar.setTitle(getString(R.string.share_field));
                supportActionBar.setSubtitle(mField.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Checks the pager's own current item, not mViewPagerCurrentItemIndex, to choose between
        // finishing and stepping back; true is returned for every item.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (mViewPager.getCurrentItem() == MEMBERS_FRAGMENT_INDEX) {
                    finish();
                } else {
                    goToPreviousPage();
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // On page 0 the default back handling closes the activity; on page 1 it returns to the
        // member list instead.
        if (mViewPager.getCurrentItem() == MEMBERS_FRAGMENT_INDEX) {
            super.onBackPressed();
        } else {
            goToPreviousPage();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void goToNextPage() {
        // Pre-increment, so the pager and onPageChanged both see the new index: 0 becomes 1 before
        // setCurrentItem(1).
        mViewPager.setCurrentItem(++mViewPagerCurrentItemIndex);
        onPageChanged();
    }

    /**
     * Works from mViewPagerCurrentItemIndex, so callers must update it before calling; both
     * branches redo the toolbar and log a screen view.
     */
    private void onPageChanged() {
        // change toolbar title.
        if(mViewPagerCurrentItemIndex == MEMBERS_FRAGMENT_INDEX) {
            setUpToolbar(mViewPagerCurrentItemIndex);
            KeyboardUtil.hideKeyboard(FieldMembersActivity.this);
            // reload the member list when returning to it
            if(mFieldMembersFragment != null && mFieldMembersFragment instanceof FieldMembersFragment) {
                ((FieldMembersFragment)mFieldMembersFragment).loadFieldMembers();
            }
            mFirebaseTracker.trackEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
                    FirebaseAnalytics.Param.SCREEN_NAME, "Field Members");
        }else if(mViewPagerCurrentItemIndex == SHARE_FIELD_FRAGMENT_INDEX) {
            setUpToolbar(mViewPagerCurrentItemIndex);

            // The field stays null until the adapter has created or restored page 1; the cast
            // relies on only a ShareFieldFragment being stored here.
            if(mShareFieldFragment != null) {
                ((ShareFieldFragment)mShareFieldFragment).requestFocus();
            }
            // The keyboard opens after the share page is asked to take focus and is hidden again
            // on the way back to page 0.
            KeyboardUtil.showKeyboard(FieldMembersActivity.this);
            mFirebaseTracker.trackEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
                    FirebaseAnalytics.Param.SCREEN_NAME, "Share Field");
        }
    }

    @Override
    public void goToPreviousPage() {
        // Pre-decrement mirrors goToNextPage: 1 becomes 0 before the pager moves.
        mViewPager.setCurrentItem(--mViewPagerCurrentItemIndex);
        onPageChanged();
    }

    /**
     * Public wrappers over KeyboardUtil bound to this activity, for code that holds a
     * FieldMembersActivity.
     */
    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(FieldMembersActivity.this);
    }

    public void showKeyboard(final EditText editText) {
        KeyboardUtil.showKeyboard(FieldMembersActivity.this, editText);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE_INDEX, mViewPagerCurrentItemIndex);
    }

    /**
     * Creates each page's fragment and stores it in the matching field; a recreated activity's
     * pager gets the restored fragments from instantiateItem instead. Positions past 1 return null
     * and are never requested, because getCount is 2.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case MEMBERS_FRAGMENT_INDEX:
                    // Assigns and returns in one step, so the field refers to the fragment the
                    // pager will show.
                    return mFieldMembersFragment = FieldMembersFragment.newInstance();
                case SHARE_FIELD_FRAGMENT_INDEX:
                    return mShareFieldFragment = ShareFieldFragment.newInstance();
                case 2:
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already in the FragmentManager under its
            // position tag and calls getItem only when none exists. Storing the result here
            // therefore covers both fresh and restored pages.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == MEMBERS_FRAGMENT_INDEX) {
                mFieldMembersFragment = fragment;
            } else if (position == SHARE_FIELD_FRAGMENT_INDEX) {
                mShareFieldFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages; this also limits getItem and getPageTitle to positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed labels per position; any other position returns null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }

}
