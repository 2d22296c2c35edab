package com.minerix.boosteragro.controllers.dashboard.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.market.Labor;
import com.minerix.boosteragro.models.screen.ScreenSetup;
import com.minerix.boosteragro.utils.ContactCarrier;
import com.minerix.boosteragro.webservices.GetLaborsService;
import com.minerix.boosteragro.webservices.GetScreenSetupService;
import com.minerix.boosteragro.webservices.MakeOrderService;
import com.minerix.boosteragro.webservices.WebServicesManager;

import java.util.ArrayList;
import java.util.Locale;

public class MarketFragment extends Fragment implements LaborsAdapter.LaborsAdapterListener {

    public interface MarketFragmentListener {
        /**
         * Callback to propagate to the activity the updated screenSetup
         * @param screenSetup The updated screenSetup
         */
        void onScreenSetupUpdated(ScreenSetup screenSetup);
    }

    private MarketFragmentListener mListener;
    private LocalDataManager mLocalDataManager;
    private WebServicesManager mWebServicesManager;
    private Dialogs mDialogs;
    private Context mContext;
    private String mUserId;
    private String mDeviceLanguage;
    private ArrayList<Labor> mLabors = null;
    private ScreenSetup mScreenSetup;

    private RecyclerView mLaborsList;
    private TextView mTitle;
    private TextView mSubtitle;

    private CustomTabsIntent mCustomTabsIntent;

    /**
     * Cached screen setup and labors are loaded here so the screen has content before any download
     * finishes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The host must be DashboardActivity; any other host throws ClassCastException.
        mListener = (DashboardActivity) context;

        mLocalDataManager = LocalDataManager.getInstance();
        mScreenSetup = mLocalDataManager.getScreenSetup("orders");
        mLabors = mLocalDataManager.getLabors();

        mWebServicesManager = WebServicesManager.getInstance();
        mDialogs = Dialogs.getInstance();

        // mContext is assigned first because this lookup needs it.
        mUserId = mLocalDataManager.getUserDataParam("user_id", mContext);
        // Language code sent to the services, e.g. "es" on a Spanish device.
        mDeviceLanguage = Locale.getDefault().getLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_fragment, container, false);

        mTitle = view.findViewById(R.id.MF_title);
        mSubtitle = view.findViewById(R.id.MF_subtitle);
        mLaborsList = view.findViewById(R.id.MF_labors_list);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs mContext, so it runs after onAttach.
        setupChromeCustomTab();

        // Cached data is shown first; the download that follows refreshes it only if the content
        // changed.
        loadScreenSetup(true);
        loadLabors(true);
    }

    /**
     * Load screen setup and download it if requested.
     * Update DashboardActivity with the downloaded screen setup if necessary.
     * @param download True to execute the download service of the screen setup
     */
    private void loadScreenSetup(boolean download) {
        if(mScreenSetup != null) {
            mTitle.setText(mScreenSetup.getTitle());
            mSubtitle.setText(mScreenSetup.getSubtitle());
        }
        if(download) downloadScreenSetup();
    }

    /**
     * Download screen setup from web service
     */
    private void downloadScreenSetup() {
        // "orders" must match the key used to read the cached setup in onAttach.
        mWebServicesManager.getScreenSetup("orders", mDeviceLanguage, new GetScreenSetupService.GetScreenSetupServiceListener() {
            @Override
            public void onSuccess(ScreenSetup screenSetup) {
                // The new setup is stored even when the fragment is detached; only the UI update
                // waits on isAdded().
                if(mScreenSetup == null || !mScreenSetup.equals(screenSetup)) {
                    mScreenSetup = screenSetup;
                    mLocalDataManager.storeScreenSetup(mScreenSetup);
                    if(isAdded()) {
                        mListener.onScreenSetupUpdated(mScreenSetup);
                        loadScreenSetup(false); //Only if the fragment is still attached
                    }
                }
            }

            // On failure the cached setup, if any, stays on screen.
            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Load labors and download it if requested
     * @param download True to execute the download service of the labors
     */
    private void loadLabors(boolean download) {
        // A new adapter replaces the old one instead of notifying a change, because the adapter
        // holds the list it was given.
        LaborsAdapter adapter = new LaborsAdapter(mLabors, this);
        mLaborsList.setHasFixedSize(true);
        mLaborsList.setAdapter(adapter);
        mLaborsList.setLayoutManager(new LinearLayoutManager(mContext));

        if(download) downloadLabors();
    }

    /**
     * Download labors from web service. Compare the downloaded data with the local ones.
     * If there are differences, update the local ones.
     * Repopulate the screen only if it needs to be updated.
     */
    private void downloadLabors() {
        mWebServicesManager.getLabors(mDeviceLanguage, new GetLaborsService.GetLaborsServiceListener() {
            @Override
            public void onSuccess(ArrayList<Labor> labors) {
                // Local data, including the contractors data, is left untouched when nothing
                // changed.
                if(!sameLocalLabors(labors)) {
                    mLabors = labors;
                    mLocalDataManager.deleteContractorsData();
                    mLocalDataManager.storeLabors(mLabors);
                    if(isAdded()) loadLabors(false); //Only if the fragment is still attached
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Compare local labors with a list of downloaded labors
     * @param labors List of downloaded labors to compare with local ones
     * @return True if the lists are the same
     */
    private boolean sameLocalLabors(ArrayList<Labor> labors) {
        // Order counts: the same labors in a different order are treated as a change and trigger a
        // reload.
        if(mLabors.size() != labors.size()) return false;
        for(int i = 0; i < mLabors.size(); i++) {
            if(!mLabors.get(i).equals(labors.get(i))) return false;
        }
        return true;
    }

    /**
     * Display a dialog asking for confirmation to order details from some contractor
     * @param labor Labor which will be asked for details when confirming
     */
    private void showConfirmOrderDialog(final Labor labor) {
        String defaultString = getString(R.string.confirm_order_popup_body);
        String screenBodyString = (mScreenSetup != null) ? mScreenSetup.getActionPopupBody() : defaultString;
        //If a screen setup is available, show the value from it. Else show default string

        mDialogs.getTwoButtonsTextDialog(labor.getName(), screenBodyString,
                getString(R.string.cancel_lower_case), getString(R.string.confirm),
                mContext, new Dialogs.TwoButtonsDialogListener() {
                    @Override
                    public void onFirstButtonPressed() {

                    }

                    @Override
                    public void onSecondButtonPressed() {
                        // WhatsApp opens whether or not the order is recorded, so a failed request
                        // still reaches the agent.
                        mWebServicesManager.makeOrder(mUserId, labor.getCode(), new MakeOrderService.MakeOrderServiceListener() {
                            @Override
                            public void onSuccess() {
                                openWhatsAppAutomaticMessage(labor);
                            }

                            @Override
                            public void onError(int errorCode) {
                                openWhatsAppAutomaticMessage(labor);
                            }
                        });
                    }
                }).show();
    }

    /**
     * Open WhatsApp with the agent's phone and invitation message
     * @param labor Labor with agent's phone and invitation message
     */
    private void openWhatsAppAutomaticMessage(Labor labor) {
        ContactCarrier.getInstance().sendWhatsApp(mContext,
                labor.getAgentPhone(), labor.getChatMessage());
    }

    /**
     * Add styling and intent for chrome custom tab to be called later
     */
    private void setupChromeCustomTab() {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        builder.setToolbarColor(ContextCompat.getColor(mContext, R.color.main_green))
                .setShowTitle(true)
                .setStartAnimations(mContext, android.R.anim.fade_in, android.R.anim.fade_out)
                .setExitAnimations(mContext, android.R.anim.fade_in, android.R.anim.fade_out);

        mCustomTabsIntent = builder.build();
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the target, so
        // repeated launches do not pile up.
        mCustomTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLaborSelected(Labor labor) {
        // An empty web URL means the labor is ordered through the dialog and WhatsApp; any other
        // URL opens in the custom tab.
        if(labor.getWebUrl().equals("")) {
            showConfirmOrderDialog(labor);
        } else {
            mCustomTabsIntent.launchUrl(mContext, Uri.parse(labor.getWebUrl()));
        }
    }
}
