package com.minerix.boosteragro.controllers.commons;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages the given fragments, with the given titles as tab names. A new adapter always shows the
 * fragments it is given: the fragments of the adapter it replaces are removed, not re-attached.
 */
public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> mFragments;
    private final ArrayList<String> mTitles;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fragmentManager);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
