/*
 * Connects a member row's views to its FieldMembersViewHolder. The constructor looks up the email,
 * name and role text views and the edit and delete image views inside the row. It sends debounced
 * clicks on the two image views to the holder's onEditClicked and onDeleteClicked. unbind reverses
 * this, clearing the holder's view fields and detaching both click listeners.
 */
package com.minerix.boosteragro.controllers.fields.share.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerix.boosteragro.R;

public class FieldMembersAdapter$FieldMembersViewHolder_ViewBinding implements Unbinder {
  private FieldMembersAdapter.FieldMembersViewHolder target;

  private View view7f09019a;

  private View view7f090199;

  public FieldMembersAdapter$FieldMembersViewHolder_ViewBinding(
      final FieldMembersAdapter.FieldMembersViewHolder target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException naming the field when the id is missing
    // from source or the view has the wrong type.
    target.memberEmail = Utils.findRequiredViewAsType(source, R.id.textview_member_email, "field 'memberEmail'", TextView.class);
    target.memberName = Utils.findRequiredViewAsType(source, R.id.textview_member_name, "field 'memberName'", TextView.class);
    target.memberRole = Utils.findRequiredViewAsType(source, R.id.textview_member_role, "field 'memberRole'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_edit_member, "field 'btnEditMember' and method 'onEditClicked'");
    target.btnEditMember = Utils.castView(view, R.id.btn_edit_member, "field 'btnEditMember'", ImageView.class);
    // The clickable view is kept so that unbind can detach its listener later.
    view7f09019a = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap asks for one
    // edit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_member, "field 'btnDeleteMember' and method 'onDeleteClicked'");
    target.btnDeleteMember = Utils.castView(view, R.id.btn_delete_member, "field 'btnDeleteMember'", ImageView.class);
    view7f090199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FieldMembersAdapter.FieldMembersViewHolder target = this.target;
    // A second unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memberEmail = null;
    target.memberName = null;
    target.memberRole = null;
    target.btnEditMember = null;
    target.btnDeleteMember = null;

    view7f09019a.setOnClickListener(null);
    view7f09019a = null;
    view7f090199.setOnClickListener(null);
    view7f090199 = null;
  }
}
