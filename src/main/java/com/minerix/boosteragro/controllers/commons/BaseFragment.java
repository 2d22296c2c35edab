/*
 * Gives fragments a shared progress dialog. onAttach keeps the context, and onViewCreated binds
 * ButterKnife views and builds a default loading dialog from that context. The show and hide
 * helpers then replace or close that single dialog. Both helpers rely on onViewCreated having run,
 * because mDialogs is assigned there.
 */
package com.minerix.boosteragro.controllers.commons;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.dialogs.Dialogs;

public class BaseFragment extends Fragment {

    private ProgressDialog mProgressDialog;

    protected Dialogs mDialogs;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mDialogs = Dialogs.getInstance();
        mProgressDialog = mDialogs.getProgressDialog(getString(R.string.loading), mContext);
    }

    /**
     * Any dialog already held is dismissed first, so only one is ever on screen.
     */
    protected void showProgressDialog(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = mDialogs.getProgressDialog(message, mContext);
        mProgressDialog.show();
    }

    protected void hideLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }
    }
}
