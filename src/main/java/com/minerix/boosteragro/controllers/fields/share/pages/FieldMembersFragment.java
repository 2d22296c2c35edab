/*
 * Shows the members a field is shared with and lets the user edit a member's role, remove a member
 * or go on to sharing. Every resume reloads the list. Members cached on the device for this field
 * id appear at once when the logged-in user is known, and the list is then fetched from the API,
 * first fetching the user if no local copy exists. Each fresh result is cached before it is shown.
 * Edits store the member and field on the shared instance, open another activity and reload on an
 * OK result; deletions ask for confirmation, call the delete service and reload.
 */
package com.minerix.boosteragro.controllers.fields.share.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.ViewPagerFragment;
import com.minerix.boosteragro.controllers.fields.share.EditMemberRoleActivity;
import com.minerix.boosteragro.controllers.fields.share.FieldMemberButtonClickedListener;
import com.minerix.boosteragro.controllers.fields.share.adapter.FieldMembersAdapter;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.data.LocalSharedPreferencesManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.User;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.field.share.FieldMember;
import com.minerix.boosteragro.models.field.share.FieldMemberRequest;
import com.minerix.boosteragro.utils.view.KeyboardUtil;
import com.minerix.boosteragro.webservices.DeleteFieldMemberService;
import com.minerix.boosteragro.webservices.GetFieldMembersService;
import com.minerix.boosteragro.webservices.GetUserService;
import com.minerix.boosteragro.webservices.WebServicesManager;

import java.util.ArrayList;

public class FieldMembersFragment extends ViewPagerFragment implements FieldMemberButtonClickedListener
{
    /**
     * Request code for the edit-role activity; onActivityResult reloads only for this code
     * together with RESULT_OK.
     */
    private static final int EDIT_ROLE_RESULT = 1010;
    
    @BindView(R.id.recycler_view_field_members) RecyclerView recyclerViewMembers;
    @BindView(R.id.tv_add_more_members) TextView tvAddMoreMembers;
    @BindView(R.id.assing_member_textview_role_info) TextView tvPressButton;
    
    private Context mContext;
    private Dialogs mDialogs;
    private WebServicesManager mWebServicesManager;
    private LocalSharedPreferencesManager mSharedPreferencesManager;
    /**
     * Read from local storage in onAttach; used for the user lookup and as the requester in delete
     * requests.
     */
    private String mUserId;
    /**
     * Stays null when no local copy could be read; then the cached list is not shown and the user
     * is fetched before the members.
     */
    private User mLoggedInUser;
    private Field mField;
    
    public static Fragment newInstance()
    {
        return new FieldMembersFragment();
    }
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;

        mUserId = LocalDataManager.getInstance().getUserDataParam("user_id", mContext);
        mSharedPreferencesManager = LocalSharedPreferencesManager.getInstance(BoosterAgro.getInstance());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.field_members_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mWebServicesManager = WebServicesManager.getInstance();
        mDialogs = Dialogs.getInstance();

        mField = BoosterAgro.getInstance().getField();

        // Precondition: when the shared instance holds no field, the hosting activity's intent
        // must carry a "field" parcelable.
        if (mField == null)
        {
            mField = ((Activity)mContext).getIntent().getExtras().getParcelable("field");
        }

        try
        {
            // A failed lookup is only printed, leaving mLoggedInUser null, so loading fetches the
            // user from the API instead.
            mLoggedInUser = LocalDataManager.getInstance().getUser(mUserId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The cast requires the hosting context to be an AppCompatActivity.
        KeyboardUtil.hideKeyboard((AppCompatActivity)mContext);

        // Loading here rather than in onViewCreated refreshes the list each time the screen comes
        // back to the foreground, including after an edit.
        loadFieldMembers();
    }
    
    public void loadFieldMembers()
    {
        try
        {
            // Try to load from device the members of this field
            ArrayList<FieldMember> storedFieldMembers = mSharedPreferencesManager.getFieldMembers(mField.getId());
            // Cached members show immediately only when both conditions hold; otherwise a progress
            // dialog covers the wait, e.g. a first visit with nothing cached shows the dialog
            // until the API answers.
            if (storedFieldMembers.size() > 0 && mLoggedInUser != null)
            {
                loadFieldList(storedFieldMembers);
            }
            else
            {
                showProgressDialog(getString(R.string.loading_members));
            }

            // Get members from the API
            if  (mLoggedInUser != null)
            {
                // The API is called even after cached data is shown, so the list and the cache are
                // refreshed.
                loadFieldMembersFromApi();
            }
            else
            {
                // Without a local user, the user is fetched and stored first and the members are
                // loaded from its success callback.
                loadUserAndFieldMembersFromApi();
            }
        }
        catch(Exception ex)
        {
            // An exception, such as a null field during the cache read, is printed and nothing is
            // requested.
            ex.printStackTrace();
        }
    }
    
    private void loadUserAndFieldMembersFromApi()
    {
        mWebServicesManager.getUser(mUserId, new GetUserService.GetUserServiceListener()
        {
            @Override
            public void onSuccess(User user)
            {
                // The user is stored before the isAdded() check, so a later visit can use the
                // local copy even if this fragment was detached meanwhile.
                LocalDataManager.getInstance().storeUser(user);
                mLoggedInUser = user;
                // isAdded() guards everything that needs an attached fragment, since getString
                // throws once the fragment is detached.
                if (isAdded())
                {
                    loadFieldMembersFromApi();
                }
            }

            @Override
            public void onError(int errorCode)
            {
                if (isAdded())
                {
                    hideLoadingDialog();
                    mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                }
            }
        });
    }
    
    private void loadFieldMembersFromApi()
    {
        // The flag set by EditMemberRoleFragment after a saved role forces one progress dialog and
        // is cleared, so later reloads skip it.
        if (BoosterAgro.getInstance().mustShowLoading())
        {
            BoosterAgro.getInstance().setMustShowLoading(false);
            showProgressDialog(getString(R.string.loading_members));
        }
        
        mWebServicesManager.getFieldMembers(mField.getId(), new GetFieldMembersService.GetFieldMembersServiceListener()
        {
            @Override
            public void onSuccess(ArrayList<FieldMember> fieldMembers)
            {
                // Cached before the isAdded() check, so the next visit can show these members at
                // once.
                mSharedPreferencesManager.storeFieldMembers(mField.getId(), fieldMembers);
                if (isAdded())
                {
                    loadFieldList(fieldMembers);
                }
            }

            @Override
            public void onError(int errorCode)
            {
                if (isAdded())
                {
                    hideLoadingDialog();
                    mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                }
            }
        });
    }
    
    /**
     * Changes the given list in place: owner flags first, then the logged-in user's entry moved to
     * index 0, before the adapter receives it.
     */
    private void loadFieldList(ArrayList<FieldMember> fieldMembers)
    {
        setHelpText(fieldMembers);
        setOwner(fieldMembers);
        moveLoggedInUserToTop(fieldMembers);
        
        // A new adapter is built on every load and receives the field's permission value together
        // with this fragment as the click listener.
        FieldMembersAdapter membersAdapter = new FieldMembersAdapter(this, mField.getPermissions());
        recyclerViewMembers.setHasFixedSize(true);
        recyclerViewMembers.setAdapter(membersAdapter);
        recyclerViewMembers.setLayoutManager(new LinearLayoutManager(mContext));
        membersAdapter.addAll(fieldMembers);
        
        // Closes the progress dialog that loadFieldMembers, loadFieldMembersFromApi or the delete
        // flow may have opened.
        hideLoadingDialog();
    }
    
    /**
     * Matches by email, e.g. members [B, A, C] where A's email equals the user's become [A, B, C];
     * with no match the order is unchanged.
     */
    private void moveLoggedInUserToTop(ArrayList<FieldMember> fieldMembers)
    {
        if (mLoggedInUser == null)
        {
            return;
        }
        
        try
        {
            FieldMember loggedInUserFieldMember = null;
            // The loop stops at the first match, so only one entry moves even if several share the
            // email.
            for (FieldMember fieldMember : fieldMembers)
            {
                if (fieldMember.getEmail().equals(mLoggedInUser.getEmail()))
                {
                    loggedInUserFieldMember = fieldMember;
                }
    
                if (loggedInUserFieldMember != null)
                {
                    break;
                }
            }
            if (loggedInUserFieldMember != null)
            {
                fieldMembers.remove(loggedInUserFieldMember);
                fieldMembers.add(0, loggedInUserFieldMember);
            }
        }
        catch (Exception ex)
        {
            // A member with a null email before the match makes equals throw; the exception is
            // printed and the list stays unchanged.
            ex.printStackTrace();
        }
    }
    
    /**
     * Chooses the help texts by member count: more than two hides both; exactly one shows the
     * add-more hint and the single-member message; two, or an empty list, hides the hint and uses
     * the plural message.
     */
    private void setHelpText(ArrayList<FieldMember> fieldMembers)
    {
        if (fieldMembers != null)
        {
            boolean moreThanTwoMembers = fieldMembers.size() > 2;
            boolean onlyOneMember = fieldMembers.size() == 1;
            if (moreThanTwoMembers)
            {
                tvAddMoreMembers.setVisibility(View.GONE);
                tvPressButton.setVisibility(View.GONE);
                return;
            }
            
            tvPressButton.setVisibility(View.VISIBLE);
            if (onlyOneMember)
            {
                tvAddMoreMembers.setVisibility(View.VISIBLE);
                tvPressButton.setText(R.string.press_button_to_share_field_message);
            }
            else
            {
                tvAddMoreMembers.setVisibility(View.GONE);
                tvPressButton.setText(R.string.press_button_to_share_field_message_more_members);
            }
        }
    }
    
    /**
     * Marks every member whose email equals the logged-in user's as owner; unlike
     * moveLoggedInUserToTop, it does not stop at the first match.
     */
    private void setOwner(ArrayList<FieldMember> fieldMembers)
    {
        if (mLoggedInUser == null)
        {
            return;
        }
        
        try
        {
            for (FieldMember fieldMember : fieldMembers)
            {
                if (fieldMember.getEmail().equals(mLoggedInUser.getEmail()))
                {
                    fieldMember.setOwner(true);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    @OnClick(R.id.button_share_field)
    void onClickShareField()
    {
        onGoToNextPage();
    }

    @Override
    public void onEditClicked(FieldMember fieldMember)
    {
        goToEditMember(fieldMember);
    }

    public void goToEditMember(FieldMember fieldMember)
    {
        // EditMemberRoleFragment reads both values from the shared instance in onViewCreated, so
        // they are set before the activity starts.
        BoosterAgro.getInstance().setFieldMember(fieldMember);
        BoosterAgro.getInstance().setField(mField);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with EDIT_ROLE_RESULT.
        startActivityForResult(EditMemberRoleActivity.getIntent((AppCompatActivity) mContext), EDIT_ROLE_RESULT);
    }
    
    @Override
    public void onDeleteClicked(final FieldMember fieldMember)
    {
        String fullName = fieldMember.getName() + " " + fieldMember.getLastName();
        String title = String.format(getString(R.string.delete_member_confirm_title_format), fullName);
        String message = String.format(getString(R.string.delete_member_confirm_message_format), mField.getName());
        Dialogs
                .getInstance()
                .getTwoButtonsTextDialog(title, message, getString(R.string.cancel_lower_case), getString(R.string.delete_lower_case), mContext,
                        new Dialogs.TwoButtonsDialogListener()
                        {
                            @Override
                            public void onFirstButtonPressed()
                            {
                            
                            }
                        
                            @Override
                            public void onSecondButtonPressed()
                            {
                                // Only the second button, labeled delete, sends the request; the
                                // first does nothing more.
                                onConfirmDeleteFieldMember(fieldMember);
                            }
                        })
                .show();
    }
    
    private void onConfirmDeleteFieldMember(FieldMember fieldMember)
    {
        // The delete progress reuses the loading-members text; a later reload or the error
        // callback closes it.
        showProgressDialog(getString(R.string.loading_members));
        
        // A request without a role, identifying the member to remove by email within this field.
        FieldMemberRequest fieldMemberRequest = new FieldMemberRequest(mUserId, mField.getId(), fieldMember.getEmail());
    
        WebServicesManager
                .getInstance()
                .deleteFieldMember(fieldMemberRequest, new DeleteFieldMemberService.DeleteFieldMemberServiceListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Resets the home tab selection before the isAdded() check, so it applies
                        // even if this fragment is gone.
                        BoosterAgro.getInstance().setHomeSelectedTab(0);
                        if (isAdded())
                        {
                            showDeleteSuccessMessage();
                            // The cache still holds the deleted member until the API result
                            // arrives, so the old list can appear briefly before it is replaced.
                            loadFieldMembers();
                        }
                    }

                    @Override
                    public void onError(int errorCode)
                    {
                        if (isAdded())
                        {
                            hideLoadingDialog();
                            mDialogs.showCustomCodeDialog(errorCode, getString(R.string.cancel_lower_case), getString(R.string.close_lower_case), mContext);
                        }
                    }
                });
    }
    
    private void showDeleteSuccessMessage()
    {
        showSimpleDialog(getString(R.string.member_deleted));
    }
    
    /**
     * The close callback is empty, so this screen stays open, unlike the simple dialog in
     * EditMemberRoleFragment, which finishes its activity.
     */
    private void showSimpleDialog(String message)
    {
        Dialogs
                .getInstance()
                .getSingleButtonTextDialog(null, message, getString(R.string.close_lower_case), mContext, new Dialogs.SingleButtonDialogListener()
                {
                    @Override
                    public void onButtonPressed()
                    {
                    
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled or failed edit leaves the current list as it is.
        if(requestCode == EDIT_ROLE_RESULT)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                loadFieldMembers();
            }
        }
    }
}
