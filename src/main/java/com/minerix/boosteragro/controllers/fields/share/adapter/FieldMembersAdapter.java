/*
 * Shows a field's members in a RecyclerView: addAll replaces the list and redraws, and
 * onBindViewHolder hands each member to a FieldMembersViewHolder. The holder fills in the email,
 * the full name and a role text from PermissionsConverter. Each row's edit and delete buttons are
 * shown or hidden by comparing the member with the logged-in user's permission level, which is
 * fixed when the adapter is built. Clicks pass from the holder to the adapter and on to the
 * FieldMemberButtonClickedListener with the row's member.
 */
package com.minerix.boosteragro.controllers.fields.share.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.BaseViewHolder;
import com.minerix.boosteragro.controllers.fields.share.FieldMemberButtonClickedListener;
import com.minerix.boosteragro.models.field.share.FieldMember;
import com.minerix.boosteragro.utils.PermissionsConverter;

import java.util.ArrayList;
import java.util.List;

public class FieldMembersAdapter
        extends RecyclerView.Adapter<FieldMembersAdapter.FieldMembersViewHolder> {

    private final FieldMemberButtonClickedListener mListener;
    /**
     * Passed to every holder it creates; a different user permission needs a new adapter.
     */
    private final int mLoggedInUserPermission;
    private final List<FieldMember> mFieldMemberList = new ArrayList<>();

    public FieldMembersAdapter(FieldMemberButtonClickedListener listener, int loggedInUserPermission) {
        mListener = listener;
        mLoggedInUserPermission = loggedInUserPermission;
    }

    @Override
    public FieldMembersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.field_members_item, parent, false);

        return new FieldMembersViewHolder(view, mLoggedInUserPermission);
    }

    @Override
    public void onBindViewHolder(FieldMembersViewHolder holder, int position) {
        holder.bind(mFieldMemberList.get(position));
    }

    @Override
    public int getItemCount() {
        return mFieldMemberList.size();
    }

    /**
     * Clears before copying, so each call replaces the rows rather than appending. The caller's
     * list is copied, so later changes to it are not seen until addAll runs again. A null list
     * throws from ArrayList.addAll after the old rows are already cleared.
     */
    public void addAll(List<FieldMember> members) {
        mFieldMemberList.clear();
        mFieldMemberList.addAll(members);
        notifyDataSetChanged();
    }

    void onEditClicked(FieldMember model) {
        mListener.onEditClicked(model);
    }

    void onDeleteClicked(FieldMember model) {
        mListener.onDeleteClicked(model);
    }

    class FieldMembersViewHolder extends BaseViewHolder<FieldMember> {

        @BindView(R.id.textview_member_email)
        TextView memberEmail;
        @BindView(R.id.textview_member_name)
        TextView memberName;
        @BindView(R.id.textview_member_role)
        TextView memberRole;
        @BindView(R.id.btn_edit_member)
        ImageView btnEditMember;
        @BindView(R.id.btn_delete_member)
        ImageView btnDeleteMember;

        private final PermissionsConverter mPermissionConverter;
        private final int mLoggedInUserPermission;
        /**
         * Set on every bind, so a recycled holder's clicks report the member it now shows; it is
         * null before the first bind.
         */
        private FieldMember fieldMember;

        public FieldMembersViewHolder(View itemView, int permissionTypeForLoggedInUser) {
            super(itemView);
            mPermissionConverter = PermissionsConverter.getInstance(itemView.getContext());
            mLoggedInUserPermission = permissionTypeForLoggedInUser;
        }

        @Override
        public void bind(FieldMember fieldMember) {
            this.fieldMember = fieldMember;
            memberEmail.setText(fieldMember.getEmail());
            memberName.setText(fieldMember.getName() + " " + fieldMember.getLastName());
            String permission = mPermissionConverter.convert(fieldMember.getPermissions());
            memberRole.setText(permission);
            setButtonVisibility(fieldMember);
        }

        private void setButtonVisibility(FieldMember model) {
            Log.d(FieldMembersAdapter.class.getSimpleName(),
                    "setButtonVisibility() called with: model = ["
                            + model + "]");

            // Permission level 2 is the admin level.
            boolean okayToHideButton;
            // Traces with the viewer at level 2: an owner is hidden, a member at level 3 is
            // hidden, a member at level 1 or 2 is shown. A viewer at any other level hides both
            // buttons on every row.
            if (model.isOwner()) {
                okayToHideButton = true;
            } else if (model.getPermissions() > mLoggedInUserPermission) {
                okayToHideButton = true;
            } else if (mLoggedInUserPermission != 2) {
                // If not an admin, hide the buttons.
                okayToHideButton = true;
            } else {
                okayToHideButton = false;
            }

            if (okayToHideButton) {
                btnEditMember.setVisibility(View.GONE);
                btnDeleteMember.setVisibility(View.GONE);
                return;
            }

            // Only reached when the viewer is at level 2, so every bind sets both buttons
            // explicitly and a recycled row never keeps the previous row's visibility.
            if (mLoggedInUserPermission == 2) {
                btnEditMember.setVisibility(View.VISIBLE);
                btnDeleteMember.setVisibility(View.VISIBLE);
            }
        }

        @OnClick(R.id.btn_edit_member)
        public void onEditClicked() {
            // Passes through the outer adapter to the listener with the member from the latest
            // bind.
            FieldMembersAdapter.this.onEditClicked(fieldMember);
        }

        @OnClick(R.id.btn_delete_member)
        public void onDeleteClicked() {
            FieldMembersAdapter.this.onDeleteClicked(fieldMember);
        }
    }
}
