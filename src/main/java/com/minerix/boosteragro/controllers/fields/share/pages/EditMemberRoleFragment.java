/*
 * Lets the user change one field member's role by picking one of three radio buttons and sending
 * the choice to a web service. The member and the field are read from the shared getInstance()
 * object in onViewCreated, so they must be stored there before this screen opens. The field's
 * permission decides which role buttons stay visible, and the member's current permission
 * preselects one. Saving checks that a role is chosen, shows a progress dialog and sends a request
 * built from the stored user id and the chosen role. On success it marks the activity's result OK,
 * sets a loading flag and finishes once the confirmation dialog is closed.
 */
package com.minerix.boosteragro.controllers.fields.share.pages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.ViewPagerFragment;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.field.share.FieldMember;
import com.minerix.boosteragro.models.field.share.FieldMemberRequest;
import com.minerix.boosteragro.webservices.UpdateFieldMemberService;
import com.minerix.boosteragro.webservices.WebServicesManager;

public class EditMemberRoleFragment extends ViewPagerFragment
{
    /**
     * RadioGroup.getCheckedRadioButtonId() returns -1 when no button in the group is checked, so
     * validate() compares against this value.
     */
    private static final int NO_RADIO_BUTTON_SELECTED = -1;
    @BindView(R.id.assign_member_radiogroup_roles) RadioGroup radioGroupRoles;
    @BindView(R.id.btn_save_changes) TextView updateMemberButton;
    @BindView(R.id.tv_member_name) TextView tvMemberName;
    @BindView(R.id.assign_member_radiobutton_admin) RadioButton adminRadioButton;
    @BindView(R.id.assign_member_radiobutton_employee) RadioButton employeeRadioButton;
    @BindView(R.id.assign_member_radiobutton_consultant) RadioButton consultantRadioButton;
    
    /**
     * Captured in onAttach, which runs before onCreateView, so the keyboard lookup there can use
     * it; it is also cast to Activity to set the result and to finish.
     */
    private Context mContext;
    /**
     * Created once in onViewCreated and reused for every save; it is shown before the update call
     * and dismissed in both of its callbacks.
     */
    private ProgressDialog mSavingProgressDialog;
    
    /**
     * The member being edited, taken from the shared instance; it supplies the displayed name, the
     * preselected role and the email sent in the request.
     */
    private FieldMember mFieldMember;
    /**
     * The field the member belongs to; its permission limits which roles can be offered, and its
     * id goes into the request.
     */
    private Field mField;
    
    public static Fragment newInstance()
    {
        return new EditMemberRoleFragment();
    }
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.edit_role_fragment, container, false);
        try
        {
            // An exception thrown while binding is only printed and the view is still returned,
            // leaving the bound fields unset.
            ButterKnife.bind(this, view);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Hide keyboard
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the hide call is guarded; the window token comes
        // from the newly inflated view.
        if (inputManager != null)
        {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Both values must already be on the shared instance; FieldMembersFragment.goToEditMember
        // stores them before it starts the edit activity.
        mFieldMember = BoosterAgro.getInstance().getFieldMember();
        mField = BoosterAgro.getInstance().getField();
        // Runs after binding, so the radio buttons it hides or checks already exist.
        calculatePermission();

        // Name and last name are joined with one space, e.g. name "A" and last name "B" show as "A
        // B".
        tvMemberName.setText(mFieldMember.getName() + " " + mFieldMember.getLastName());

        // Init save progress dialog
        mSavingProgressDialog = mDialogs.getProgressDialog(getString(R.string.saving), mContext);
    }
    
    // Roles: 0 consultant, 1 employee, 2 admin
    private void calculatePermission()
    {
        try
        {
            // A field permission of 0 leaves only the consultant button, 1 hides only the admin
            // button, and any other value keeps all three visible.
            int fieldPermission = mField.getPermissions();
            switch (fieldPermission)
            {
                case 0:
                    adminRadioButton.setVisibility(View.GONE);
                    employeeRadioButton.setVisibility(View.GONE);
                    break;
                case 1:
                    adminRadioButton.setVisibility(View.GONE);
                    break;
            }

            // Preselects the member's current role; a value outside 0 to 2 leaves nothing checked,
            // which validate() then rejects on save.
            int editedMemberPermission = mFieldMember.getPermissions();
            switch (editedMemberPermission)
            {
                case 2:
                    adminRadioButton.setChecked(true);
                    break;
                case 1:
                    employeeRadioButton.setChecked(true);
                    break;
                case 0:
                    consultantRadioButton.setChecked(true);
                    break;
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as a null field or member, is printed and the buttons stay as
            // they were.
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @OnClick(R.id.ll_role_info)
    void onClickRoleInfo()
    {
        // Inflated without a parent because it becomes the dialog's custom content; the button
        // callback is empty, so pressing close triggers nothing further.
        View roleInfoView = getLayoutInflater(getArguments()).inflate(R.layout.roles_info_dialog_view, null, false);
        Dialogs
                .getInstance()
                .getSingleButtonCustomViewDialog(null, roleInfoView, getString(R.string.close_lower_case), mContext, new Dialogs.SingleButtonDialogListener()
                {
                    @Override
                    public void onButtonPressed()
                    {

                    }
                })
                .show();
    }
    
    @OnClick(R.id.btn_save_changes)
    void onClickSaveChanges()
    {
        // Nothing is sent when no role is checked; validate() has already shown the dialog
        // explaining why.
        if (validate())
        {
            // Shown before the request so that both the success and the error callback can dismiss
            // it.
            mSavingProgressDialog.show();
            WebServicesManager
                    .getInstance()
                    .updateFieldMember(buildFieldMemberRequest(), new UpdateFieldMemberService.UpdateFieldMemberServiceListener()
                    {
                        @Override
                        public void onSuccess(FieldMember fieldMember)
                        {
                            mSavingProgressDialog.dismiss();
                            ((Activity)mContext).setResult(Activity.RESULT_OK);
                            // Sets the flag that FieldMembersFragment.loadFieldMembersFromApi
                            // reads and clears, so its next load shows one progress dialog.
                            BoosterAgro.getInstance().setMustShowLoading(true);
                            // The activity finishes only when this dialog's button is pressed,
                            // through showSimpleDialog.
                            showSaveSuccessMessage();
                        }

                        @Override
                        public void onError(int errorCode)
                        {
                            mSavingProgressDialog.dismiss();
                            ((Activity)mContext).setResult(Activity.RESULT_CANCELED);
                            mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                        }
                    });
        }
    }
    
    private boolean validate()
    {
        boolean valid = true;
        if (radioGroupRoles.getCheckedRadioButtonId() == NO_RADIO_BUTTON_SELECTED)
        {
            // Closing this one leaves the screen open, so a role can be picked.
            Dialogs.getInstance().getSingleButtonTextDialog(getString(R.string.no_role_selected_title),
                    getString(R.string.no_role_selected_message), getString(R.string.close_lower_case), mContext, () -> { }).show();
            valid = false;
        }
        return valid;
    }
    
    private FieldMemberRequest buildFieldMemberRequest()
    {
        // The id of the user making the change, read from local storage under the "user_id" key.
        String userId = LocalDataManager.getInstance().getUserDataParam("user_id", mContext);
        // Stays -1 only if the checked id matches none of the three buttons; validate() runs first
        // and rejects an unchecked group.
        int role = -1;
        switch (radioGroupRoles.getCheckedRadioButtonId())
        {
            // Same mapping that calculatePermission reads back: admin 2, employee 1, consultant 0,
            // e.g. checking the employee button sends role 1.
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
        // The member is identified by email within the field given by the field id, and the chosen
        // role travels with them.
        return new FieldMemberRequest(userId, mField.getId(), mFieldMember.getEmail(), role);
    }
    
    private void showSaveSuccessMessage()
    {
        // A null title is passed, so only the message text is supplied.
        showSimpleDialog(null, getString(R.string.member_updated));
    }
    
    private void showSimpleDialog(String title, String message)
    {
        // Closing a simple dialog finishes the activity.
        Dialogs
                .getInstance()
                .getSingleButtonTextDialog(title, message, getString(R.string.close_lower_case), mContext, new Dialogs.SingleButtonDialogListener()
                {
                    @Override
                    public void onButtonPressed()
                    {
                        ((Activity)mContext).finish();
                    }
                })
                .show();
    }
}
