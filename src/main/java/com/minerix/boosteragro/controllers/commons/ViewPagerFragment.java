/*
 * Lets pager pages ask their hosting activity to move the pager. onAttach keeps the host as the
 * listener only when it implements ViewPagerChangeListener, and the two navigation methods forward
 * to it.
 */
package com.minerix.boosteragro.controllers.commons;

import android.content.Context;

import com.minerix.boosteragro.controllers.fields.share.listener.ViewPagerChangeListener;

public abstract class ViewPagerFragment extends BaseFragment {

    private ViewPagerChangeListener viewPagerChangeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof ViewPagerChangeListener)) {
            return;
        }
        viewPagerChangeListener = (ViewPagerChangeListener) context;
    }

    public void onGoToNextPage() {
        viewPagerChangeListener.goToNextPage();
    }

    public void onGoToPreviousPage() {
        viewPagerChangeListener.goToPreviousPage();
    }
}
