/*
 * Binds each view field of the field-card holder to its child view under a source view, and clears
 * those fields again on unbind. The constructor looks up every id under source and writes the
 * result straight into the holder's fields. Where a widget class is passed, the view is cast to
 * it. unbind nulls the same fields and drops the holder reference, so it succeeds once per
 * binding. The two lists match field for field, so a view added to the holder needs an entry in
 * both.
 */
package com.minerix.boosteragro.controllers.dashboard.fields;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minerix.boosteragro.R;

/**
 * Each instance serves exactly one holder and one source view. The holder is filled as soon as the
 * constructor returns.
 */
public class FieldsCardsAdapter$FieldViewHolder_ViewBinding implements Unbinder {
  /**
   * This field does two jobs: it points at the holder being filled, and it works as the unbound
   * flag. It turns null in unbind, and a second unbind sees the null and throws.
   */
  private FieldsCardsAdapter.FieldViewHolder target;

  /**
   * The lookups run in order. Butterknife's findRequiredView throws when an id is missing from
   * source's tree, using the quoted description in the message. If one lookup throws, the fields
   * assigned before it stay set and the rest stay untouched.
   */
  public FieldsCardsAdapter$FieldViewHolder_ViewBinding(FieldsCardsAdapter.FieldViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView is used with no class because the field is a plain View and needs no cast.
    // mGreenIndexSection is bound the same way further down.
    target.mWeatherSection = Utils.findRequiredView(source, R.id.FC_weather_section, "field 'mWeatherSection'");
    target.mUpdatedAt = Utils.findRequiredViewAsType(source, R.id.FCWD_updated_at, "field 'mUpdatedAt'", TextView.class);
    target.mDescriptionImage = Utils.findRequiredViewAsType(source, R.id.FCWD_weather_preview, "field 'mDescriptionImage'", ImageView.class);
    target.mFieldName = Utils.findRequiredViewAsType(source, R.id.FC_field_name, "field 'mFieldName'", TextView.class);
    target.mFieldArea = Utils.findRequiredViewAsType(source, R.id.FC_area, "field 'mFieldArea'", TextView.class);
    target.mTemp = Utils.findRequiredViewAsType(source, R.id.FCWD_temp, "field 'mTemp'", TextView.class);
    target.mSprayable = Utils.findRequiredViewAsType(source, R.id.FCWD_sprayable, "field 'mSprayable'", TextView.class);
    target.mHumidity = Utils.findRequiredViewAsType(source, R.id.FCWD_humidity, "field 'mHumidity'", TextView.class);
    target.mWindSpeed = Utils.findRequiredViewAsType(source, R.id.FCWD_wind_speed, "field 'mWindSpeed'", TextView.class);
    target.mWindDirection = Utils.findRequiredViewAsType(source, R.id.FCWD_wind_direction, "field 'mWindDirection'", TextView.class);
    target.mPressure = Utils.findRequiredViewAsType(source, R.id.FCWD_pressure, "field 'mPressure'", TextView.class);
    target.mDewPoint = Utils.findRequiredViewAsType(source, R.id.FCWD_dew_point, "field 'mDewPoint'", TextView.class);
    target.mWindGust = Utils.findRequiredViewAsType(source, R.id.FCWD_wind_gust, "field 'mWindGust'", TextView.class);
    target.mWindDirectionArrow = Utils.findRequiredViewAsType(source, R.id.FCWD_wind_direction_arrow, "field 'mWindDirectionArrow'", ImageView.class);
    // The class given here must match both the field's declared type and the element in the card
    // layout, or the typed lookup fails. The same holds for the add-member and new-feature-label
    // views below.
    target.mOptionsMenuArrow = Utils.findRequiredViewAsType(source, R.id.FC_options_menu, "field 'mOptionsMenuArrow'", FrameLayout.class);
    target.mAddMemberButton = Utils.findRequiredViewAsType(source, R.id.FC_layout_add_member, "field 'mAddMemberButton'", FrameLayout.class);
    target.mNewFeatureLabel = Utils.findRequiredViewAsType(source, R.id.FC_new_feature_label, "field 'mNewFeatureLabel'", RelativeLayout.class);
    target.mGreenIndexSection = Utils.findRequiredView(source, R.id.FC_green_index_section, "field 'mGreenIndexSection'");
    // The crops take six fixed slots of four views each: container, image, name and area. This
    // block binds them, and the adapter's loadCropsOrMessage fills them in the same order.
    target.mFirstCropContainer = Utils.findRequiredViewAsType(source, R.id.FCCD_first_crop_container, "field 'mFirstCropContainer'", LinearLayout.class);
    target.mFirstCropImage = Utils.findRequiredViewAsType(source, R.id.FCCD_first_crop_image, "field 'mFirstCropImage'", ImageView.class);
    target.mFirstCropName = Utils.findRequiredViewAsType(source, R.id.FCCD_first_crop_name, "field 'mFirstCropName'", TextView.class);
    target.mFirstCropArea = Utils.findRequiredViewAsType(source, R.id.FCCD_first_crop_area, "field 'mFirstCropArea'", TextView.class);
    target.mSecondCropContainer = Utils.findRequiredViewAsType(source, R.id.FCCD_second_crop_container, "field 'mSecondCropContainer'", LinearLayout.class);
    target.mSecondCropImage = Utils.findRequiredViewAsType(source, R.id.FCCD_second_crop_image, "field 'mSecondCropImage'", ImageView.class);
    target.mSecondCropName = Utils.findRequiredViewAsType(source, R.id.FCCD_second_crop_name, "field 'mSecondCropName'", TextView.class);
    target.mSecondCropArea = Utils.findRequiredViewAsType(source, R.id.FCCD_second_crop_area, "field 'mSecondCropArea'", TextView.class);
    target.mThirdCropContainer = Utils.findRequiredViewAsType(source, R.id.FCCD_third_crop_container, "field 'mThirdCropContainer'", LinearLayout.class);
    target.mThirdCropImage = Utils.findRequiredViewAsType(source, R.id.FCCD_third_crop_image, "field 'mThirdCropImage'", ImageView.class);
    target.mThirdCropName = Utils.findRequiredViewAsType(source, R.id.FCCD_third_crop_name, "field 'mThirdCropName'", TextView.class);
    target.mThirdCropArea = Utils.findRequiredViewAsType(source, R.id.FCCD_third_crop_area, "field 'mThirdCropArea'", TextView.class);
    target.mFourthCropContainer = Utils.findRequiredViewAsType(source, R.id.FCCD_fourth_crop_container, "field 'mFourthCropContainer'", LinearLayout.class);
    target.mFourthCropImage = Utils.findRequiredViewAsType(source, R.id.FCCD_fourth_crop_image, "field 'mFourthCropImage'", ImageView.class);
    target.mFourthCropName = Utils.findRequiredViewAsType(source, R.id.FCCD_fourth_crop_name, "field 'mFourthCropName'", TextView.class);
    target.mFourthCropArea = Utils.findRequiredViewAsType(source, R.id.FCCD_fourth_crop_area, "field 'mFourthCropArea'", TextView.class);
    target.mFifthCropContainer = Utils.findRequiredViewAsType(source, R.id.FCCD_fifth_crop_container, "field 'mFifthCropContainer'", LinearLayout.class);
    target.mFifthCropImage = Utils.findRequiredViewAsType(source, R.id.FCCD_fifth_crop_image, "field 'mFifthCropImage'", ImageView.class);
    target.mFifthCropName = Utils.findRequiredViewAsType(source, R.id.FCCD_fifth_crop_name, "field 'mFifthCropName'", TextView.class);
    target.mFifthCropArea = Utils.findRequiredViewAsType(source, R.id.FCCD_fifth_crop_area, "field 'mFifthCropArea'", TextView.class);
    target.mSixthCropContainer = Utils.findRequiredViewAsType(source, R.id.FCCD_sixth_crop_container, "field 'mSixthCropContainer'", LinearLayout.class);
    target.mSixthCropImage = Utils.findRequiredViewAsType(source, R.id.FCCD_sixth_crop_image, "field 'mSixthCropImage'", ImageView.class);
    target.mSixthCropName = Utils.findRequiredViewAsType(source, R.id.FCCD_sixth_crop_name, "field 'mSixthCropName'", TextView.class);
    target.mSixthCropArea = Utils.findRequiredViewAsType(source, R.id.FCCD_sixth_crop_area, "field 'mSixthCropArea'", TextView.class);
    // This is the view the adapter shows instead of the crop slots when a field has no crops.
    target.mGetGreenIndexMessage = Utils.findRequiredViewAsType(source, R.id.FCCD_get_green_index_message, "field 'mGetGreenIndexMessage'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The holder is copied to a local and the field is cleared before any views are released. That
    // way a repeated call stops at the null check and does not touch a holder that is already
    // released.
    FieldsCardsAdapter.FieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every reference set in the constructor is nulled here. After unbind, any holder code that
    // reaches one of these fields gets a NullPointerException.
    target.mWeatherSection = null;
    target.mUpdatedAt = null;
    target.mDescriptionImage = null;
    target.mFieldName = null;
    target.mFieldArea = null;
    target.mTemp = null;
    target.mSprayable = null;
    target.mHumidity = null;
    target.mWindSpeed = null;
    target.mWindDirection = null;
    target.mPressure = null;
    target.mDewPoint = null;
    target.mWindGust = null;
    target.mWindDirectionArrow = null;
    target.mOptionsMenuArrow = null;
    target.mAddMemberButton = null;
    target.mNewFeatureLabel = null;
    target.mGreenIndexSection = null;
    target.mFirstCropContainer = null;
    target.mFirstCropImage = null;
    target.mFirstCropName = null;
    target.mFirstCropArea = null;
    target.mSecondCropContainer = null;
    target.mSecondCropImage = null;
    target.mSecondCropName = null;
    target.mSecondCropArea = null;
    target.mThirdCropContainer = null;
    target.mThirdCropImage = null;
    target.mThirdCropName = null;
    target.mThirdCropArea = null;
    target.mFourthCropContainer = null;
    target.mFourthCropImage = null;
    target.mFourthCropName = null;
    target.mFourthCropArea = null;
    target.mFifthCropContainer = null;
    target.mFifthCropImage = null;
    target.mFifthCropName = null;
    target.mFifthCropArea = null;
    target.mSixthCropContainer = null;
    target.mSixthCropImage = null;
    target.mSixthCropName = null;
    target.mSixthCropArea = null;
    target.mGetGreenIndexMessage = null;
  }
}
