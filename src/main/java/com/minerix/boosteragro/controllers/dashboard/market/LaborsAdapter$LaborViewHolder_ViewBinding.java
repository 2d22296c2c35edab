/*
 * Wires one labor row's views into a LaborViewHolder and undoes that wiring on unbind. The
 * constructor looks up each required view in the given source view, stores it in the holder's
 * fields and makes debounced clicks on the container call the holder's onLaborSelected. unbind
 * nulls those fields and removes the click listener, and it may run only once.
 */
package com.minerix.boosteragro.controllers.dashboard.market;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minerix.boosteragro.R;

public class LaborsAdapter$LaborViewHolder_ViewBinding implements Unbinder {
  private LaborsAdapter.LaborViewHolder target;

  /**
   * Kept so unbind can still remove the click listener after the holder's own field has been
   * cleared.
   */
  private View laborContainerView;

  public LaborsAdapter$LaborViewHolder_ViewBinding(LaborsAdapter.LaborViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Fails with an exception naming this field and method if the row layout has no view with this
    // id.
    view = Utils.findRequiredView(source, R.id.L_labor, "field 'mLaborContainer' and method 'onLaborSelected'");
    target.mLaborContainer = Utils.castView(view, R.id.L_labor, "field 'mLaborContainer'", RelativeLayout.class);
    laborContainerView = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap does not select the
    // labor twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLaborSelected();
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.O_name, "field 'mName'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.O_description, "field 'mDescription'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.O_image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    LaborsAdapter.LaborViewHolder target = this.target;
    // The target is nulled just below, so a second unbind call ends here with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLaborContainer = null;
    target.mName = null;
    target.mDescription = null;
    target.mImage = null;

    // Removing the listener drops the anonymous class's reference to the holder.
    laborContainerView.setOnClickListener(null);
    laborContainerView = null;
  }
}
