/*
 * Binds ShareFieldFragment to its layout. The constructor assigns the email box and the role group
 * to the fragment's fields. It wires the role-info row and the share button to their handlers
 * through debouncing listeners, which ignore rapid repeat taps. unbind reverses this by nulling
 * the fragment's fields and removing both listeners, and it may run only once.
 */
package com.minerix.boosteragro.controllers.fields.share.pages;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerix.boosteragro.R;

public class ShareFieldFragment_ViewBinding implements Unbinder {
  private ShareFieldFragment target;

  /**
   * Kept so unbind can remove the click listener from the role-info row.
   */
  private View view7f0a02c5;

  private View view7f0a00ff;

  public ShareFieldFragment_ViewBinding(final ShareFieldFragment target, View source) {
    this.target = target;

    View view;
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.assign_member_edittext_email, "field 'editTextEmail'", EditText.class);
    target.radioGroupRoles = Utils.findRequiredViewAsType(source, R.id.assign_member_radiogroup_roles, "field 'radioGroupRoles'", RadioGroup.class);
    // findRequiredView throws if the view is missing, and names the bound method in its message.
    view = Utils.findRequiredView(source, R.id.ll_role_info, "method 'onClickRoleInfo'");
    view7f0a02c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRoleInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_share_field, "method 'onClickShareField'");
    view7f0a00ff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShareField();
      }
    });
  }

  @Override
  public void unbind() {
    ShareFieldFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextEmail = null;
    target.radioGroupRoles = null;

    view7f0a02c5.setOnClickListener(null);
    view7f0a02c5 = null;
    view7f0a00ff.setOnClickListener(null);
    view7f0a00ff = null;
  }
}
