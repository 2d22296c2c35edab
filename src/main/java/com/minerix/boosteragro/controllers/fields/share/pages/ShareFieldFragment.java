/*
 * Lets the user share the current field with another person by email and role. The user types an
 * email and picks one of three role radio buttons, and the share button sends one receiver to the
 * share service. The field comes from the BoosterAgro singleton, or from the hosting activity's
 * "field" intent extra when that is null. The server's response type picks the next step: a
 * success dialog that returns to the previous page, an already-member notice, or, for an unknown
 * email, an invite offer that fetches the current user and then sends an email invitation. One
 * progress dialog spans each request chain.
 */
package com.minerix.boosteragro.controllers.fields.share.pages;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.ViewPagerFragment;
import com.minerix.boosteragro.controllers.fields.share.FieldMembersActivity;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.User;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.field.share.SendInvitationRequest;
import com.minerix.boosteragro.models.field.share.ShareFieldReceiver;
import com.minerix.boosteragro.models.field.share.ShareFieldReceiverResult;
import com.minerix.boosteragro.webservices.GetUserService;
import com.minerix.boosteragro.webservices.SendEmailInvitationService;
import com.minerix.boosteragro.webservices.ShareFieldService;
import com.minerix.boosteragro.webservices.WebServicesManager;

import java.util.ArrayList;

public class ShareFieldFragment extends ViewPagerFragment {

    /**
     * getCheckedRadioButtonId returns -1 when no button in the group is checked, and validate
     * treats that as a missing role.
     */
    private static final int NO_RADIO_BUTTON_SELECTED = -1;
    @BindView(R.id.assign_member_edittext_email) EditText editTextEmail;
    @BindView(R.id.assign_member_radiogroup_roles) RadioGroup radioGroupRoles;
    /**
     * This is the host activity, saved in onAttach. It is cast to AppCompatActivity for its intent
     * and to FieldMembersActivity for keyboard control, so the fragment must be attached to a
     * FieldMembersActivity.
     */
    private Context mContext;
    /**
     * The current user's id, read from local storage in onAttach. It is sent with the share
     * request and used to fetch the user before an invitation.
     */
    private String mUserId;
    private Field mField;
    private Dialogs mDialogs;
    /**
     * Built once in onViewCreated, so the share and invite handlers rely on the view already
     * existing.
     */
    private ProgressDialog progressDialog;
    private FirebaseTracker mFirebaseTracker;

    public static Fragment newInstance() {
        return new ShareFieldFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mUserId = LocalDataManager.getInstance().getUserDataParam("user_id", mContext);
        // setupRadioGroupRolesOptions dereferences this without a null check, so like
        // onClickShareField it falls back to the activity's "field" parcelable extra.
        mField = BoosterAgro.getInstance().getField();
        if (mField == null) {
            mField = ((AppCompatActivity) mContext).getIntent().getExtras().getParcelable("field");
        }
        mFirebaseTracker = FirebaseTracker.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_field_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDialogs = Dialogs.getInstance();
        progressDialog = mDialogs.getProgressDialog(getString(R.string.sharing_field), mContext);

        // Hides role options above the field's permission level before the user can pick one.
        setupRadioGroupRolesOptions();

        // Picking a role, or tapping the group, moves focus off the email box and hides the
        // keyboard through the host activity.
        radioGroupRoles.setOnCheckedChangeListener((group, checkedId) -> {
            editTextEmail.clearFocus();
            ((FieldMembersActivity) mContext).hideKeyboard();
        });
        radioGroupRoles.setOnClickListener(clickedView -> {
            editTextEmail.clearFocus();
            ((FieldMembersActivity) mContext).hideKeyboard();
        });
    }

    /**
     * Permission level 2 leaves all three roles visible. Level 1 hides admin, and level 0 or below
     * hides admin and employee, leaving only consultant. Because buildShareFieldReceiver maps
     * admin, employee and consultant to 2, 1 and 0, a user can pick at most their own level.
     */
    private void setupRadioGroupRolesOptions() {
        if (mField.getPermissions() < 2) {
            radioGroupRoles.findViewById(R.id.assign_member_radiobutton_admin)
                    .setVisibility(View.GONE);
        }
        if (mField.getPermissions() < 1) {
            radioGroupRoles.findViewById(R.id.assign_member_radiobutton_employee)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the calling thread's looper, so the focus change runs after the current message. It
     * then clears any earlier email, focuses the box and opens the keyboard.
     */
    public void requestFocus() {
        new Handler().post(() -> {
            editTextEmail.requestFocus();
            editTextEmail.setText("");
            editTextEmail.callOnClick();
            ((FieldMembersActivity) mContext).showKeyboard(editTextEmail);
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.ll_role_info)
    void onClickRoleInfo() {
        // Inflated with a null parent, so the layout's root parameters are not applied. The empty
        // listener means closing the dialog has no further effect.
        View roleInfoDialogView = getLayoutInflater(getArguments()).inflate(R.layout.roles_info_dialog_view, null, false);
        Dialogs.getInstance().getSingleButtonCustomViewDialog(null, roleInfoDialogView,
                getString(R.string.close_lower_case), mContext, () -> { })
                .show();
    }

    @OnClick(R.id.button_share_field)
    void onClickShareField() {
        // Returns before the progress dialog appears, so a failed check shows only its own
        // message.
        if (!validate()) {
            return;
        }

        progressDialog.show();

        // Reads the field again here instead of using mField, with the same intent-extra fallback
        // as onAttach.
        Field field = BoosterAgro.getInstance().getField();
        if (field == null) {
            field = ((AppCompatActivity) mContext).getIntent().getExtras().getParcelable("field");
        }

        // The service takes a list, but this screen always sends exactly one receiver.
        ShareFieldReceiver shareFieldReceiver = buildShareFieldReceiver();
        ArrayList<ShareFieldReceiver> receivers = new ArrayList<>(1);
        receivers.add(shareFieldReceiver);

        WebServicesManager.getInstance().shareField(mUserId, field.getId(), receivers, new ShareFieldService.ShareFieldListener() {
            @Override
            public void onSuccess(ShareFieldService.ShareFieldResponseType shareFieldResponseType, ArrayList<ShareFieldReceiverResult> shareFieldReceiverResults) {
                progressDialog.dismiss();
                // Any other response type only dismisses the progress dialog.
                switch (shareFieldResponseType) {
                    case SUCCESS:
                        showShareSuccessMessage();
                        break;
                    case USER_NOT_IN_DB:
                        // Only the first result's email is offered for invitation, which matches
                        // the single receiver sent. A null or empty list shows nothing.
                        if (shareFieldReceiverResults!= null && shareFieldReceiverResults.size() > 0) {
                            showMemberNotInDatabaseMessage(shareFieldReceiverResults.get(0).getEmail());
                        }
                        break;
                    case USER_ALREADY_MEMBER:
                        showFieldAlreadySharedMessage();
                        break;
                }
            }
            @Override
            public void onError(int errorCode) {
                progressDialog.dismiss();
                mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
            }
        });
    }

    /**
     * Checks only that some email text is present, then that a role is checked. Each failure shows
     * a one-button dialog and returns false.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(editTextEmail.getText())) {
            showSimpleDialog(getString(R.string.incorrect_email_format_title),
                    getString(R.string.incorrect_email_format_message), () -> { });
            return false;
        }
        if (radioGroupRoles.getCheckedRadioButtonId() == NO_RADIO_BUTTON_SELECTED) {
            showSimpleDialog(getString(R.string.no_role_selected_title),
                    getString(R.string.no_role_selected_message), () -> {
                    });
            return false;
        }
        return true;
    }

    private ShareFieldReceiver buildShareFieldReceiver() {
        // Maps the checked button to a role number: admin 2, employee 1, consultant 0. validate
        // runs first, so a button is checked; -1 remains only for an id outside these three.
        int role = -1;
        switch (radioGroupRoles.getCheckedRadioButtonId()) {
            case R.id.assign_member_radiobutton_admin:
                role = 2;
                break;
            case R.id.assign_member_radiobutton_employee:
                role = 1;
                break;
            case R.id.assign_member_radiobutton_consultant:
                role = 0;
                break;
        }
        // The email is sent exactly as typed, without trimming.
        return new ShareFieldReceiver(editTextEmail.getText().toString(), role);
    }

    private void showShareSuccessMessage() {
        // Sets shared flags on the BoosterAgro singleton (loading on, home tab 0) before the
        // dialog. Closing the dialog calls onGoToPreviousPage to leave this page.
        BoosterAgro.getInstance().setMustShowLoading(true);
        BoosterAgro.getInstance().setHomeSelectedTab(0);
        showSimpleDialog(null, getString(R.string.member_successfully_added),
                () -> onGoToPreviousPage());
    }

    private void showFieldAlreadySharedMessage() {
        showSimpleDialog(getString(R.string.field_already_shared),
                getString(R.string.user_already_member_message),
                () -> { });
    }

    /**
     * Cancel does nothing. Invite passes the same address to onConfirmInviteMember.
     */
    public void showMemberNotInDatabaseMessage(final String email) {
        String title = getString(R.string.user_not_in_db);
        String message = getString(R.string.user_email_not_in_db_format, email);
        Dialogs.getInstance().getTwoButtonsTextDialog(title, message,
                getString(R.string.cancel_lower_case), getString(R.string.invite_lower_case), mContext, new Dialogs.TwoButtonsDialogListener() {
                    @Override
                    public void onFirstButtonPressed() {
                    }

                    @Override
                    public void onSecondButtonPressed() {
                        onConfirmInviteMember(email);
                    }
                })
                .show();
    }

    /**
     * Fetches the current user first, because the invitation carries the inviter's first and last
     * name. The fetched user is also stored locally. The progress dialog stays open across both
     * requests; sendInvitation dismisses it, or this method does on error.
     */
    private void onConfirmInviteMember(final String email) {
        progressDialog.show();
        WebServicesManager.getInstance().getUser(mUserId, new GetUserService.GetUserServiceListener() {
            @Override
            public void onSuccess(User user) {
                LocalDataManager.getInstance().storeUser(user);
                SendInvitationRequest sendInvitationRequest = new SendInvitationRequest(user.getFirstName(),
                        user.getLastName(), email);
                sendInvitation(sendInvitationRequest);
            }

            @Override
            public void onError(int errorCode) {
                progressDialog.dismiss();
                mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
            }
        });
    }

    /**
     * This is the last step of the invite chain. On success it only dismisses the progress dialog
     * and shows no confirmation.
     */
    private void sendInvitation(SendInvitationRequest sendInvitationRequest) {
        WebServicesManager.getInstance().sendEmailInvitation(sendInvitationRequest, new SendEmailInvitationService.SendEmailInvitationListener() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
            }

            @Override
            public void onError(int errorCode) {
                progressDialog.dismiss();
                mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
            }
        });
    }

    /**
     * Every dialog from this helper has a single close button whose press runs the given listener.
     */
    private void showSimpleDialog(String title, String message, Dialogs.SingleButtonDialogListener
            listener) {
        Dialogs.getInstance().getSingleButtonTextDialog(title, message,
                getString(R.string.close_lower_case), mContext, listener)
                .show();
    }

}
