/*
 * Shows one card per field in a RecyclerView: the field's name and area, its current weather in
 * the user's chosen units, a green index section and up to six crops. Fields and weathers are
 * paired by list index. A null weather entry blanks every weather view on that card. Each bind
 * re-reads the unit preferences, sets every view and reattaches the click listeners, so a reused
 * holder carries nothing over from its last position. Taps pass the card's Field to
 * FieldsCardsAdapterListener; the options menu first opens a four-button dialog and passes the
 * Field on from its buttons. The area label and the green-index-pressed value are read once, in
 * the constructor.
 */
package com.minerix.boosteragro.controllers.dashboard.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.BaseViewHolder;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.field.FieldCrop;
import com.minerix.boosteragro.models.weather.CurrentWeather;
import com.minerix.boosteragro.utils.DateTimeManager;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.minerix.boosteragro.utils.view.AdjustableImageView;
import com.minerix.boosteragro.utils.view.CommonViewsManager;
import com.minerix.boosteragro.utils.view.ResourcesManager;

import java.util.ArrayList;

class FieldsCardsAdapter extends RecyclerView.Adapter<FieldsCardsAdapter.FieldViewHolder> {
    private final Context mContext;
    /**
     * The caller's lists are held as given. The item count follows mFields alone, so
     * mCurrentWeathers must be in the same order and at least as long.
     */
    private final ArrayList<Field> mFields;
    private final ArrayList<CurrentWeather> mCurrentWeathers;
    private final LocalDataManager mLocalDataManager;
    private final UnitsConverter mUnitsConverter;
    private final DateTimeManager mDateTimeManager;
    private final CommonViewsManager mCommonViewsManager;

    private final String mStringArea;
    private final ResourcesManager mResourcesManager;

    /**
     * This flag applies to every card in the adapter, not to single fields.
     */
    private final boolean mShowGreenIndexSection;
    /**
     * Any non-null stored value counts as pressed and hides the new-feature label; only null shows
     * it. It is read once, so a press after this adapter is built changes nothing until a new
     * adapter is created.
     */
    private final String mGreenIndexSectionPressed;

    final FieldsCardsAdapterListener mFieldsCardAdapterListener;

    FieldsCardsAdapter(Context context, ArrayList<Field> fields, ArrayList<CurrentWeather> currentWeathers,
                       boolean showGreenIndexSection, FieldsCardsAdapterListener fieldsCardsAdapterListener) {
        mContext = context;
        mDateTimeManager = DateTimeManager.getInstance();
        mFields = fields;
        mCurrentWeathers = currentWeathers;
        mLocalDataManager = LocalDataManager.getInstance();
        mUnitsConverter = UnitsConverter.getInstance();
        mFieldsCardAdapterListener = fieldsCardsAdapterListener;
        mResourcesManager = ResourcesManager.getInstance();
        mCommonViewsManager = CommonViewsManager.getInstance();
        mShowGreenIndexSection = showGreenIndexSection;

        // The area label is fetched once and reused as the prefix of each card's area text.
        mStringArea = context.getString(R.string.area);

        String userId = mLocalDataManager.getUserDataParam("user_id", mContext);
        // The key is the user id followed by "-green_index_section_pressed". For example, user id
        // "42" reads "42-green_index_section_pressed".
        mGreenIndexSectionPressed = mLocalDataManager.getUserDataParam(userId+"-green_index_section_pressed", context);
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; it only needs
        // the parent here for layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.field_card, parent, false);
        return new FieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FieldViewHolder fieldViewHolder, int position) {
        // If mCurrentWeathers has fewer entries than mFields, get(position) throws
        // IndexOutOfBoundsException for the extra positions.
        Pair<Field, CurrentWeather> fieldAndWeather = new Pair<>(mFields.get(position), mCurrentWeathers.get(position));
        fieldViewHolder.bind(fieldAndWeather);
    }

    @Override
    public int getItemCount() {
        return mFields.size();
    }

    /**
     * One holder is reused for many positions. For that reason setupCard sets, or explicitly
     * clears, every view it owns on each bind.
     */
    class FieldViewHolder extends BaseViewHolder<Pair<Field, CurrentWeather>> {
        @BindView(R.id.FC_weather_section) View mWeatherSection;
        @BindView(R.id.FCWD_updated_at) TextView mUpdatedAt;
        @BindView(R.id.FCWD_weather_preview) ImageView mDescriptionImage;
        @BindView(R.id.FC_field_name) TextView mFieldName;
        @BindView(R.id.FC_area) TextView mFieldArea;
        @BindView(R.id.FCWD_temp) TextView mTemp;
        @BindView(R.id.FCWD_sprayable) TextView mSprayable;
        @BindView(R.id.FCWD_humidity) TextView mHumidity;
        @BindView(R.id.FCWD_wind_speed) TextView mWindSpeed;
        @BindView(R.id.FCWD_wind_direction) TextView mWindDirection;
        @BindView(R.id.FCWD_pressure) TextView mPressure;
        @BindView(R.id.FCWD_dew_point) TextView mDewPoint;
        @BindView(R.id.FCWD_wind_gust) TextView mWindGust;
        @BindView(R.id.FCWD_wind_direction_arrow) ImageView mWindDirectionArrow;
        @BindView(R.id.FC_options_menu) FrameLayout mOptionsMenuArrow;
        @BindView(R.id.FC_layout_add_member) FrameLayout mAddMemberButton;
        @BindView(R.id.FC_new_feature_label) RelativeLayout mNewFeatureLabel;

        @BindView(R.id.FC_green_index_section) View mGreenIndexSection;
        @BindView(R.id.FCCD_first_crop_container) LinearLayout mFirstCropContainer;
        @BindView(R.id.FCCD_first_crop_image) ImageView mFirstCropImage;
        @BindView(R.id.FCCD_first_crop_name) TextView mFirstCropName;
        @BindView(R.id.FCCD_first_crop_area) TextView mFirstCropArea;
        @BindView(R.id.FCCD_second_crop_container) LinearLayout mSecondCropContainer;
        @BindView(R.id.FCCD_second_crop_image) ImageView mSecondCropImage;
        @BindView(R.id.FCCD_second_crop_name) TextView mSecondCropName;
        @BindView(R.id.FCCD_second_crop_area) TextView mSecondCropArea;
        @BindView(R.id.FCCD_third_crop_container) LinearLayout mThirdCropContainer;
        @BindView(R.id.FCCD_third_crop_image) ImageView mThirdCropImage;
        @BindView(R.id.FCCD_third_crop_name) TextView mThirdCropName;
        @BindView(R.id.FCCD_third_crop_area) TextView mThirdCropArea;
        @BindView(R.id.FCCD_fourth_crop_container) LinearLayout mFourthCropContainer;
        @BindView(R.id.FCCD_fourth_crop_image) ImageView mFourthCropImage;
        @BindView(R.id.FCCD_fourth_crop_name) TextView mFourthCropName;
        @BindView(R.id.FCCD_fourth_crop_area) TextView mFourthCropArea;
        @BindView(R.id.FCCD_fifth_crop_container) LinearLayout mFifthCropContainer;
        @BindView(R.id.FCCD_fifth_crop_image) ImageView mFifthCropImage;
        @BindView(R.id.FCCD_fifth_crop_name) TextView mFifthCropName;
        @BindView(R.id.FCCD_fifth_crop_area) TextView mFifthCropArea;
        @BindView(R.id.FCCD_sixth_crop_container) LinearLayout mSixthCropContainer;
        @BindView(R.id.FCCD_sixth_crop_image) ImageView mSixthCropImage;
        @BindView(R.id.FCCD_sixth_crop_name) TextView mSixthCropName;
        @BindView(R.id.FCCD_sixth_crop_area) TextView mSixthCropArea;

        @BindView(R.id.FCCD_get_green_index_message) RelativeLayout mGetGreenIndexMessage;

        FieldViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Pair<Field, CurrentWeather> fieldAndWeather) {

            // The pair is unpacked into the field (first) and its weather (second), which may be
            // null.
            setupCard(fieldAndWeather.first, fieldAndWeather.second);

        }

        /**
         * Fills the whole card: name, area, weather values, green index section, crops and every
         * click listener.
         */
        private void setupCard(Field field, CurrentWeather currentFieldWeather) {

            // With null weather, the updated-at text and every weather view are cleared below.
            if (currentFieldWeather != null) {
                String updatedAtString = mDateTimeManager.getUpdatedAtMessage(currentFieldWeather.getUpdatedAt(), mContext);
                mUpdatedAt.setText(mContext.getString(R.string.updated)+": "+updatedAtString);
            }

            mFieldName.setText(field.getName());
            // The card's area reads as the label, a colon and a space, then whatever setAreaText
            // produces for the field's area.
            mCommonViewsManager.setAreaText(mStringArea+": ", field.getArea(), mFieldArea);

            if (currentFieldWeather != null) {
                mResourcesManager.setDescriptiveImage(currentFieldWeather.getIconCode(),
                        mDescriptionImage);

                // Set the temperature accordingly to the local selection
                String userId = mLocalDataManager.getUserDataParam("user_id", mContext);
                // Units are read on every bind, so a unit change shows on the next rebind. The
                // keys are the user id followed by "_temperature_unit" or "_speed_unit".
                String temperatureUnitSelected = mLocalDataManager.getUserDataParam(
                        userId+"_temperature_unit", mContext);
                String windSpeedUnitSelected = mLocalDataManager.getUserDataParam(
                        userId+"_speed_unit", mContext);


                int temp = mUnitsConverter.fromCelsiusToUnit(currentFieldWeather.getTemperature(), temperatureUnitSelected, mContext);
                // Only a degree sign is appended, with no unit letter. Temperatures are converted
                // to whole numbers.
                mTemp.setText(temp + "°");


                String sprayable = currentFieldWeather.getWorkability();
                // Workability maps to three states. "workable" shows a green YES and "caution"
                // shows an orange caution. Any other string shows a red NO.
                if (sprayable.equals("workable")) {
                    mSprayable.setTextColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
                    mSprayable.setText(mContext.getString(R.string.yes_upper_case));
                } else if (sprayable.equals("caution")) {
                    mSprayable.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_light));
                    mSprayable.setText(mContext.getString(R.string.caution_upper_case));
                } else {
                    mSprayable.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
                    mSprayable.setText(mContext.getString(R.string.no_upper_case));
                }

                mHumidity.setText(currentFieldWeather.getHumidity() +
                        mContext.getString(R.string.percent));

                double windSpeed = mUnitsConverter.fromKmPerHourToUnit(
                        currentFieldWeather.getWindSpeed(),
                        windSpeedUnitSelected, mContext);
                // The integer form is written first. For example, 12.0 becomes "12 <unit>",
                // because its string "12.0" ends in ".0". For 12.5 the string does not, so the
                // next line overwrites it with "12.5 <unit>". The double is printed unrounded.
                mWindSpeed.setText(((int) windSpeed) + " " + windSpeedUnitSelected);

                String stringWindSpeed = windSpeed + "";
                if (!stringWindSpeed.endsWith(".0")) { // If it is a decimal number, show as decimal
                    mWindSpeed.setText(windSpeed+ " " + windSpeedUnitSelected);
                }

                mWindDirection.setText(currentFieldWeather.getWindDirectionPoint());
                // The arrow is turned by the wind degree. The null-weather branch resets it to 0
                // so a reused card doesn't keep an old angle.
                mWindDirectionArrow.setRotation(currentFieldWeather.getWindDirectionDegree());

                mPressure.setText(currentFieldWeather.getPressure() + " " +
                        mContext.getString(R.string.hectopascals));

                int dewPoint = mUnitsConverter.fromCelsiusToUnit(
                        currentFieldWeather.getDewPoint(), temperatureUnitSelected, mContext);
                mDewPoint.setText(dewPoint + "°");

                double windGust = mUnitsConverter.fromKmPerHourToUnit(
                        currentFieldWeather.getWindGust(), windSpeedUnitSelected, mContext);
                // Wind gust follows the same whole-or-decimal display rule as wind speed above.
                mWindGust.setText(((int) windGust) + " " + windSpeedUnitSelected);

                String stringWindGust = windGust + "";
                if (!stringWindGust.endsWith(".0")) { // If it is a decimal number, show as decimal
                    mWindGust.setText(windGust+ " " + windSpeedUnitSelected);
                }

            } else {
                // Without weather, each weather view is emptied rather than left as it was,
                // because the holder may still show a previous field's values.
                mUpdatedAt.setText("");
                mDescriptionImage.setImageDrawable(null);
                mTemp.setText("");
                mSprayable.setText("");
                mHumidity.setText("");
                mWindSpeed.setText("");
                mWindDirection.setText("");
                mWindDirectionArrow.setRotation(0);
                mPressure.setText("");
                mDewPoint.setText("");
                mWindGust.setText("");
            }

            // When the section is hidden, the new-feature label is hidden with it, whatever the
            // pressed value.
            if (mShowGreenIndexSection) {
                mGreenIndexSection.setVisibility(View.VISIBLE);

                if (mGreenIndexSectionPressed != null) {
                    mNewFeatureLabel.setVisibility(View.GONE);
                } else {
                    mNewFeatureLabel.setVisibility(View.VISIBLE);
                }
            } else {
                mGreenIndexSection.setVisibility(View.GONE);
                mNewFeatureLabel.setVisibility(View.GONE);
            }

            loadCropsOrMessage(field.getCrops());

            // Each listener captures the Field of this bind. Reattaching on every bind keeps a
            // reused card's taps tied to its current field.
            View.OnClickListener onClickWeatherSectionButton = clickedView -> {
                mFieldsCardAdapterListener.onWeatherSectionSelected(field);
            };

            mWeatherSection.setOnClickListener(onClickWeatherSectionButton);

            View.OnClickListener onClickGreenIndexSectionButton = clickedView -> {
                mFieldsCardAdapterListener.onGreenIndexSectionSelected(field);
            };

            mGreenIndexSection.setOnClickListener(onClickGreenIndexSectionButton);

            View.OnClickListener onClickOptionsMenu = view -> {
                // The four buttons map, in order, to share, edit, delete and close. Close only
                // dismisses the dialog and calls nothing on the listener.
                Dialogs.FourButtonsDialogListener fourButtonsDialogListener = new Dialogs.FourButtonsDialogListener() {
                    @Override
                    public void onFirstButtonPressed() {
                        mFieldsCardAdapterListener.onFieldCardShareButtonPressed(field);
                    }

                    @Override
                    public void onSecondButtonPressed() {
                        mFieldsCardAdapterListener.onFieldWeatherCardEditButtonPressed(field);
                    }

                    @Override
                    public void onThirdButtonPressed() {
                        mFieldsCardAdapterListener.onFieldWeatherCardDeleteButtonPressed(field);
                    }

                    @Override
                    public void onFourthButtonPressed() {
                        //Nothing to do
                    }
                };

                // A new dialog, titled with the field's name, is built and shown on every tap of
                // the options menu.
                Dialogs.getInstance().getFourVerticalButtonsDialog(
                        field.getName(),
                        mContext.getString(R.string.share_lower_case),
                        mContext.getString(R.string.edit_lower_case),
                        mContext.getString(R.string.delete_lower_case),
                        mContext.getString(R.string.close_lower_case),
                        mContext, fourButtonsDialogListener
                ).show();
            };

            mOptionsMenuArrow.setOnClickListener(onClickOptionsMenu);

            AdjustableImageView adjustableImageView = mAddMemberButton.findViewById(R.id.imageButton);
            // A member count of 0 or 1 shows ic_action_add_member. More than one member shows
            // ic_action_add_other_member.
            if (field.getMembers() > 1) {
                adjustableImageView.setImageResource(R.drawable.ic_action_add_other_member);
            } else {
                adjustableImageView.setImageResource(R.drawable.ic_action_add_member);
            }

            View.OnClickListener onClickAddMemberButton = clickedView -> {
                mFieldsCardAdapterListener.onAddFieldMemberButtonPressed(field);
            };

            mAddMemberButton.setOnClickListener(onClickAddMemberButton);

        }

        /**
         * The nested checks show the first min(n, 6) crops in order, and any crops past the sixth
         * are not shown. For example, 3 crops fill slots 1 to 3 and leave 4 to 6 hidden. An empty
         * list shows only the get-green-index message.
         */
        private void loadCropsOrMessage(ArrayList<FieldCrop> fieldCrops) {

            // All six slots are hidden before any are filled. Without this, a reused card that
            // once showed more crops would keep the extra slots visible.
            mFirstCropContainer.setVisibility(View.GONE);
            mSecondCropContainer.setVisibility(View.GONE);
            mThirdCropContainer.setVisibility(View.GONE);
            mFourthCropContainer.setVisibility(View.GONE);
            mFifthCropContainer.setVisibility(View.GONE);
            mSixthCropContainer.setVisibility(View.GONE);

            if (fieldCrops.size() > 0) {
                mGetGreenIndexMessage.setVisibility(View.GONE);

                mFirstCropContainer.setVisibility(View.VISIBLE);
                mFirstCropImage.setImageResource(mResourcesManager.getCropIcon(fieldCrops.get(0).getNameId()));
                mFirstCropName.setText(fieldCrops.get(0).getName());

                // Crop areas get an empty prefix, unlike the field area, which carries the area
                // label.
                mCommonViewsManager.setAreaText("", fieldCrops.get(0).getArea(), mFirstCropArea);

                if (fieldCrops.size() > 1) {
                    mSecondCropContainer.setVisibility(View.VISIBLE);
                    mSecondCropImage.setImageResource(mResourcesManager.getCropIcon(fieldCrops.get(1).getNameId()));
                    mSecondCropName.setText(fieldCrops.get(1).getName());

                    mCommonViewsManager.setAreaText("", fieldCrops.get(1).getArea(), mSecondCropArea);

                    if (fieldCrops.size() > 2) {
                        mThirdCropContainer.setVisibility(View.VISIBLE);
                        mThirdCropImage.setImageResource(mResourcesManager.getCropIcon(fieldCrops.get(2).getNameId()));
                        mThirdCropName.setText(fieldCrops.get(2).getName());

                        mCommonViewsManager.setAreaText("", fieldCrops.get(2).getArea(), mThirdCropArea);

                        if (fieldCrops.size() > 3) {
                            mFourthCropContainer.setVisibility(View.VISIBLE);
                            mFourthCropImage.setImageResource(mResourcesManager.getCropIcon(fieldCrops.get(3).getNameId()));
                            mFourthCropName.setText(fieldCrops.get(3).getName());

                            mCommonViewsManager.setAreaText("", fieldCrops.get(3).getArea(), mFourthCropArea);

                            if (fieldCrops.size() > 4) {
                                mFifthCropContainer.setVisibility(View.VISIBLE);
                                mFifthCropImage.setImageResource(mResourcesManager.getCropIcon(fieldCrops.get(4).getNameId()));
                                mFifthCropName.setText(fieldCrops.get(4).getName());

                                mCommonViewsManager.setAreaText("", fieldCrops.get(4).getArea(), mFifthCropArea);

                                if (fieldCrops.size() > 5) {
                                    mSixthCropContainer.setVisibility(View.VISIBLE);
                                    mSixthCropImage.setImageResource(mResourcesManager.getCropIcon(fieldCrops.get(5).getNameId()));
                                    mSixthCropName.setText(fieldCrops.get(5).getName());

                                    mCommonViewsManager.setAreaText("", fieldCrops.get(5).getArea(), mSixthCropArea);
                                }
                            }
                        }
                    }
                }
            } else {
                // With no crops, every slot stays hidden from the reset above and only this
                // message shows.
                mGetGreenIndexMessage.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The host implements this interface. Each callback receives the Field of the card that was
     * tapped.
     */
    public interface FieldsCardsAdapterListener {

        void onWeatherSectionSelected(Field field);

        void onGreenIndexSectionSelected(Field field);

        void onAddFieldMemberButtonPressed(Field field);

        /**
         * Despite their names, edit and delete are reached through the options dialog's second and
         * third buttons, not through the weather section.
         */
        void onFieldWeatherCardEditButtonPressed(Field field);

        void onFieldWeatherCardDeleteButtonPressed(Field field);

        void onFieldCardShareButtonPressed(Field field);

    }

}
