/*
 * Caldroid month fragment that puts CalendarCustomAdapter in place of the stock grid adapter and
 * hides the month title and both arrow buttons. Each new adapter is given the record map the
 * fragment holds at that moment, so setRainfallRecords must be called before month pages are
 * built. onDetach keeps the child fragment manager across the parent class's onDetach.
 */
package com.minerix.boosteragro.controllers.fields.weather.events;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.minerix.boosteragro.models.weather.EventsRecord;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.lang.reflect.Field;
import java.util.HashMap;

public class CalendarCustomFragment extends CaldroidFragment {
    private HashMap<String, EventsRecord> mClimaticEventRecords;


    /**
     * Caldroid asks for a new adapter for each month it builds; the navigation controls are hidden
     * again on every call.
     */
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {

        getMonthTitleTextView().setVisibility(View.GONE);
        getLeftArrowButton().setVisibility(View.GONE);
        getRightArrowButton().setVisibility(View.GONE);
        @SuppressWarnings("unchecked")
        CaldroidGridAdapter adapter = new CalendarCustomAdapter(
                getActivity(), month, year,
                getCaldroidData(), extraData, mClimaticEventRecords);
        return adapter;
    }

    /**
     * Caldroid's onDetach clears the child FragmentManager by reflection, a workaround for the old
     * support library; androidx reads it again after onDetach, so it is put back.
     */
    @Override
    public void onDetach() {
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // Read before super.onDetach so the reference survives the parent class clearing it,
            // and is written back right after.
            Object manager = childFragmentManager.get(this);
            super.onDetach();
            childFragmentManager.set(this, manager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing or unreachable field stops detach with a RuntimeException rather than
            // going on without the manager.
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the reference is stored; adapters that already exist keep the map they were built with.
     */
    public void setRainfallRecords(HashMap<String, EventsRecord> climaticEventRecords) {
        this.mClimaticEventRecords = climaticEventRecords;
    }
}
