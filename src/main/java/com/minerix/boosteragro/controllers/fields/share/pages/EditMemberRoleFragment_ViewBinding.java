/*
 * Connects EditMemberRoleFragment's annotated fields and click handlers to the views in its
 * inflated layout, and undoes those links on unbind. The constructor looks up each required view
 * by id, casts it to the declared type and writes it straight into the fragment's fields, which
 * must therefore not be private. The save button and the role-info row get debouncing click
 * listeners that call onClickSaveChanges and onClickRoleInfo; both views are kept so unbind can
 * remove those listeners.
 */
package com.minerix.boosteragro.controllers.fields.share.pages;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerix.boosteragro.R;

public class EditMemberRoleFragment_ViewBinding implements Unbinder
{
    private EditMemberRoleFragment target;
    
    /**
     * Held only so unbind can clear the click listener set in the constructor.
     */
    private View updateMemberButtonView;
    private View roleInfoLayoutView;
    
    public EditMemberRoleFragment_ViewBinding(EditMemberRoleFragment target, View source)
    {
        this.target = target;
    
        target.radioGroupRoles = Utils.findRequiredViewAsType(source, R.id.assign_member_radiogroup_roles, "field 'radioGroupRoles'", RadioGroup.class);
    
        // One view serves both a field and a click method, so the description names both; the same
        // view is cast for the field and given the listener.
        View saveButtonView = Utils.findRequiredView(source, R.id.btn_save_changes, "field 'updateMemberButton' and method 'onClickSaveChanges'");
        target.updateMemberButton = Utils.castView(saveButtonView, R.id.btn_save_changes, "field 'updateMemberButton'", TextView.class);
        updateMemberButtonView = saveButtonView;
        saveButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onClickSaveChanges();
            }
        });
    
        target.tvMemberName = Utils.findRequiredViewAsType(source, R.id.tv_member_name, "field 'tvMemberName'", TextView.class);
    
        target.adminRadioButton = Utils.findRequiredViewAsType(source, R.id.assign_member_radiobutton_admin, "field 'adminRadioButton'", RadioButton.class);
        target.employeeRadioButton = Utils.findRequiredViewAsType(source, R.id.assign_member_radiobutton_employee, "field 'employeeRadioButton'", RadioButton.class);
        target.consultantRadioButton = Utils.findRequiredViewAsType(source, R.id.assign_member_radiobutton_consultant, "field 'consultantRadioButton'", RadioButton.class);
    
        // Only a method is bound here, so the view is not cast to a specific type.
        View roleInfoButtonView = Utils.findRequiredView(source, R.id.ll_role_info, "method 'onClickRoleInfo'");
        roleInfoLayoutView = roleInfoButtonView;
        roleInfoButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onClickRoleInfo();
            }
        });
    }
    
    @Override
    public void unbind()
    {
        EditMemberRoleFragment target = this.target;
        // A second unbind throws, because target is set to null during the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    
        target.radioGroupRoles = null;
        target.updateMemberButton = null;
        target.tvMemberName = null;
        
        target.adminRadioButton = null;
        target.employeeRadioButton = null;
        target.consultantRadioButton = null;
    
        // Removing the listeners drops the references they hold to the fragment.
        updateMemberButtonView.setOnClickListener(null);
        updateMemberButtonView = null;
    
        roleInfoLayoutView.setOnClickListener(null);
        roleInfoLayoutView = null;
    }
}
