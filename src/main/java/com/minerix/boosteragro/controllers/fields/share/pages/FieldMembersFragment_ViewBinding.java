/*
 * Links FieldMembersFragment's recycler view and two help-text views to its layout by id and wires
 * the share button to onClickShareField through a debouncing listener. The constructor writes
 * directly into the fragment's fields. unbind nulls them, removes the listener and throws if
 * called twice, since target is cleared the first time.
 */
package com.minerix.boosteragro.controllers.fields.share.pages;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerix.boosteragro.R;

public class FieldMembersFragment_ViewBinding implements Unbinder
{
    private FieldMembersFragment target;
    
    /**
     * Kept only so unbind can detach the click listener it was given.
     */
    private View shareFieldButtonView;
    
    public FieldMembersFragment_ViewBinding(FieldMembersFragment target, View source)
    {
        this.target = target;
    
        target.recyclerViewMembers = Utils.findRequiredViewAsType(source, R.id.recycler_view_field_members, "field 'recyclerViewMembers'", RecyclerView.class);
        target.tvAddMoreMembers = Utils.findRequiredViewAsType(source, R.id.tv_add_more_members, "field 'tvAddMoreMembers'", TextView.class);
        target.tvPressButton = Utils.findRequiredViewAsType(source, R.id.assing_member_textview_role_info, "field 'tvPressButton'", TextView.class);
    
        // Only a method is bound to this view, so it is not cast to a specific type.
        View shareFieldButton = Utils.findRequiredView(source, R.id.button_share_field, "method 'onClickShareField'");
        shareFieldButtonView = shareFieldButton;
        shareFieldButton.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onClickShareField();
            }
        });
    }
    
    @Override
    public void unbind()
    {
        FieldMembersFragment target = this.target;
        // A second call fails here because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    
        target.recyclerViewMembers = null;
        target.tvAddMoreMembers = null;
        target.tvPressButton = null;
    
        shareFieldButtonView.setOnClickListener(null);
        shareFieldButtonView = null;
    }
}
