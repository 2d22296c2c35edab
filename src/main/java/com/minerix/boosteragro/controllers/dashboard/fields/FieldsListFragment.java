/*
 * Shows a list of field cards with their current weather, optionally narrowed by a name search,
 * and sends card actions to other screens or to a delete web call. The host must call setArguments
 * with the field and weather lists and the colour ids before the view is shown; onResume and
 * searchField then rebuild the list through loadCardsInterface. Card handlers put the chosen field
 * in the BoosterAgro singleton before starting the next activity. The shared mOptionPressed flag,
 * cleared in onResume, lets only one such navigation start per visit. Confirmed deletions are
 * reported through the listener given to setListener.
 */
package com.minerix.boosteragro.controllers.dashboard.fields;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.ViewPagerFragment;
import com.minerix.boosteragro.controllers.dashboard.searchFilters.FieldsFilterByName;
import com.minerix.boosteragro.controllers.dashboard.searchFilters.FieldsFilterByNameStrict;
import com.minerix.boosteragro.controllers.fields.crops.FieldCropsActivity;
import com.minerix.boosteragro.controllers.fields.manager.EditFieldActivity;
import com.minerix.boosteragro.controllers.fields.share.FieldMembersActivity;
import com.minerix.boosteragro.controllers.fields.weather.FieldWeatherActivity;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.weather.CurrentWeather;
import com.minerix.boosteragro.utils.ConnectionsManager;
import com.minerix.boosteragro.utils.PermissionsConverter;
import com.minerix.boosteragro.webservices.DeleteFieldService;
import com.minerix.boosteragro.webservices.WebServicesManager;

import java.util.ArrayList;

public class FieldsListFragment extends ViewPagerFragment implements FieldsCardsAdapter.FieldsCardsAdapterListener {

    /**
     * Passed together with the weathers as one pair to the filter and to the adapter.
     */
    private ArrayList<Field> mFields;
    private ArrayList<CurrentWeather> mCurrentWeathers;
    private LocalDataManager mLocalDataManager;
    /**
     * Colour resource ids, not colour values; getResources().getColor resolves them when the list
     * is drawn.
     */
    private int mMarginTopColor,
            mBackgroundColor = 0;
    private boolean mShowGreenIndexSection;

    private RecyclerView mFieldWeatherCardsList;

    private View mTopMargin;

    private Context mContext;
    private String mUserId;
    private WebServicesManager mWebServicesManager;
    private FieldsFilterByName mSearchFilter;
    private FieldsListFragmentListener mListener;
    /**
     * Blocks repeated taps from opening more than one screen; card handlers set it and onResume
     * clears it when the user comes back.
     */
    private boolean mOptionPressed = false;
    private boolean mSingleTab;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        mLocalDataManager = LocalDataManager.getInstance();
        mUserId = mLocalDataManager.getUserDataParam("user_id", context);
        // Only the presence of the stored value is checked. onWeatherSectionSelected writes it on
        // the first weather tap, so the green index section appears on later visits.
        mShowGreenIndexSection = mLocalDataManager.getUserDataParam(mUserId + "_card_pressed", mContext) != null;
        mWebServicesManager = WebServicesManager.getInstance();
        mDialogs = Dialogs.getInstance();
    }

    public void setArguments(ArrayList<Field> fields,
                             ArrayList<CurrentWeather> currentWeathers,
                             int marginTopColor,
                             int backgroundColor,
                             boolean isSingleTab) {
        mFields = fields;
        mCurrentWeathers = currentWeathers;
        mMarginTopColor = marginTopColor;
        mBackgroundColor = backgroundColor;
        // Each call replaces the filter with a new FieldsFilterByNameStrict, dropping the previous
        // filter and its search value.
        mSearchFilter = new FieldsFilterByNameStrict();
        mSingleTab = isSingleTab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fields_list_fragment, container, false);
        mTopMargin = view.findViewById(R.id.FLF_top_margin);
        mFieldWeatherCardsList = view.findViewById(R.id.FLF_fields_weather_cards_list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back from an opened screen re-enables card actions.
        mOptionPressed = false;
        // Cards are only built once setArguments has supplied the fields.
        if (mFields != null) {
            loadCardsInterface();
        }
    }

    public void searchField(final CharSequence fieldNameToSearch) {
        // Building the list needs the view and resources, so while the fragment is not added the
        // search is retried every 200 ms until it is.
        if (isAdded()) {
            mSearchFilter.setValue(fieldNameToSearch);
            loadCardsInterface();
        } else {
            // Not attached yet: retry shortly
            Handler handler = new Handler();
            handler.postDelayed(() -> searchField(fieldNameToSearch), 200);
        }
    }

    public void loadCardsInterface() {
        this.setupMarginTop();

        // With no search text the full lists are shown; otherwise applyFilter returns a new pair
        // holding the matching fields and weathers.
        Pair<ArrayList<Field>, ArrayList<CurrentWeather>> fields = new Pair<>(mFields, mCurrentWeathers);
        if (mSearchFilter.getValue().length() > 0) {
            fields = mSearchFilter.applyFilter(mFields, mCurrentWeathers);
        }

        // A new adapter is built on every call, so each search or resume rebuilds the whole list.
        FieldsCardsAdapter adapter = new FieldsCardsAdapter(mContext,
                fields.first,
                fields.second,
                mShowGreenIndexSection,
                this);
        mFieldWeatherCardsList.setAdapter(adapter);
        mFieldWeatherCardsList.setHasFixedSize(true);
        mFieldWeatherCardsList.setAdapter(adapter);
        mFieldWeatherCardsList.setLayoutManager(new LinearLayoutManager(mContext));
        mFieldWeatherCardsList.setBackgroundColor(getResources().getColor(mBackgroundColor));
    }

    private void setupMarginTop() {
        // A single-tab host hides the top strip; otherwise the strip is shown in the colour given
        // for this tab.
        if (mSingleTab) {
            mTopMargin.setVisibility(View.GONE);
            return;
        }

        mTopMargin.setBackgroundColor(getResources().getColor(mMarginTopColor));
        mTopMargin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWeatherSectionSelected(Field field) {
        // Taps are ignored when the fragment is detached or no field is given. The first accepted
        // tap sets mOptionPressed, and later taps return early until onResume clears it.
        if (isAdded() && field != null) {
            if (!mOptionPressed) mOptionPressed = true;
            else return;

            // Stored once per user on the first press; this is the flag onAttach reads to set
            // mShowGreenIndexSection.
            if (mLocalDataManager.getUserDataParam(mUserId + "_card_pressed", mContext) == null) {
                mLocalDataManager.storeUserDataParam(mUserId + "_card_pressed", "card_pressed", mContext);
            }

            // The field is handed over through the BoosterAgro singleton, and the intent carries
            // no extras.
            BoosterAgro.getInstance().setField(field);
            startActivity(new Intent(mContext, FieldWeatherActivity.class));
        }
    }

    @Override
    public void onGreenIndexSectionSelected(Field field) {
        if (isAdded() && field != null) {
            if (!mOptionPressed) mOptionPressed = true;
            else return;

            // A separate per-user flag is stored once, with its key suffix reused as the stored
            // value.
            if (mLocalDataManager.getUserDataParam(mUserId + "-green_index_section_pressed", mContext) == null) {
                mLocalDataManager.storeUserDataParam(mUserId + "-green_index_section_pressed",
                        "-green_index_section_pressed", mContext);
            }

            BoosterAgro.getInstance().setField(field);
            BoosterAgro.getInstance().setMustShowLoading(false);

            Intent intent = new Intent(mContext, FieldCropsActivity.class);

            // The extra tells the crops screen whether the field already has crops. getCrops must
            // return a non-null list here.
            if (!field.getCrops().isEmpty()) {
                intent.putExtra("field_have_crops", true);
            } else {
                intent.putExtra("field_have_crops", false);
            }

            startActivity(intent);
        }
    }

    @Override
    public void onFieldCardShareButtonPressed(Field field) {
        // This handler has no isAdded check; goToMainShareFieldActivity performs it.
        if (!mOptionPressed) mOptionPressed = true;
        else return;

        goToMainShareFieldActivity(field);
    }

    @Override
    public void onFieldWeatherCardEditButtonPressed(Field field) {
        if (isAdded()) {
            // Editing needs at least administrator permission and a live connection. Without a
            // connection a connection-error dialog is shown; without the permission a dialog with
            // an empty close action is shown. This path does not use mOptionPressed.
            if (field.getPermissions() >= PermissionsConverter.ADMINISTRATOR) {
                if (ConnectionsManager.isInternetConnected(mContext)) {
                    BoosterAgro.getInstance().setField(field);
                    startActivity(new Intent(mContext, EditFieldActivity.class));
                } else {
                    mDialogs.showCustomCodeDialog(WebServicesManager.CONNECTION_ERROR,
                            getString(R.string.cancel_lower_case),
                            getString(R.string.close_lower_case),
                            mContext);
                }
            } else {
                mDialogs.getSingleButtonTextDialog(getString(R.string.insufficient_permissions_title),
                        getString(R.string.insufficient_permissions_edit_field),
                        getString(R.string.close_lower_case),
                        mContext,
                        () -> {
                        }).show();
            }
        }
    }

    @Override
    public void onFieldWeatherCardDeleteButtonPressed(final Field field) {
        // Asks for confirmation, naming the field in quotes. The first button does nothing; the
        // second shows a progress dialog and calls the delete service.
        if (isAdded() && field != null) {
            Dialogs.getInstance().getTwoButtonsTextDialog(getString(R.string.delete_field),
                    getString(R.string.sure_you_want_to_delete_the_field) + " \"" + field.getName() + "\"?",
                    getString(R.string.no_lower_case),
                    getString(R.string.yes_lower_case),
                    mContext,
                    new Dialogs.TwoButtonsDialogListener() {
                        @Override
                        public void onFirstButtonPressed() {
                        }

                        @Override
                        public void onSecondButtonPressed() {
                            showProgressDialog(mContext.getString(R.string.deleting_field));
                            mWebServicesManager.deleteField(mUserId,
                                    field.getId(),
                                    new DeleteFieldService.DeleteFieldServiceListener() {
                                        // The host is told about the deletion before the progress
                                        // dialog closes; mListener must have been set through
                                        // setListener.
                                        @Override
                                        public void onSuccess() {
                                            mListener.onFieldDeleted(field);
                                            hideLoadingDialog();
                                        }

                                        @Override
                                        public void onError(int errorCode) {
                                            // The error dialog is shown only while the fragment is
                                            // attached, but the progress dialog is closed in
                                            // either case.
                                            if (isAdded()) {
                                                mDialogs.showCustomCodeDialog(errorCode,
                                                        mContext.getString(R.string.cancel_lower_case),
                                                        mContext.getString(R.string.close_lower_case),
                                                        mContext);
                                            }

                                            hideLoadingDialog();
                                        }
                                    });
                        }
                    }).show();
        }
    }

    @Override
    public void onAddFieldMemberButtonPressed(Field field) {
        // Unlike the share button, this path is not blocked by mOptionPressed, though it does set
        // it.
        goToMainShareFieldActivity(field);
    }

    private void goToMainShareFieldActivity(Field field) {
        if (isAdded() && field != null) {
            // Set without checking, so the other card actions are ignored until onResume.
            mOptionPressed = true;
            BoosterAgro.getInstance().setField(field);
            startActivity(new Intent(mContext, FieldMembersActivity.class));
        }
    }

    public void setListener(FieldsListFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Receives each field whose deletion the server reported as successful.
     */
    public interface FieldsListFragmentListener {
        void onFieldDeleted(Field field);
    }
}
