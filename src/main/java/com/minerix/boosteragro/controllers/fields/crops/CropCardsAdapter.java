/*
 * Fills one inflated crop_card row per crop with the lot name, crop name, area and planting date,
 * and loads the lot's preview image from the crop's local images folder. The shared managers, user
 * id and area label are fetched once in the constructor and reused by every bind. A tap on a card
 * reports its crop to the listener. The options button opens a four-button dialog whose first
 * three buttons forward to the edit, reuse and delete callbacks.
 */
package com.minerix.boosteragro.controllers.fields.crops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.utils.DateTimeManager;
import com.minerix.boosteragro.utils.view.CommonViewsManager;

import java.util.ArrayList;

/**
 * Shows one card per crop with its lot preview, names, area and planting date. Card taps and the
 * options menu items go to the listener; the list itself is never changed here.
 */
public class CropCardsAdapter extends RecyclerView.Adapter<CropCardsAdapter.CropViewHolder> {

    /**
     * Each callback gets the crop the card was bound to when it was tapped.
     */
    public interface CropCardAdapterListener {
        void onCropCardSelected(Crop crop);

        void onEditMenuItemSelected(Crop crop);

        void onReuseMenuItemSelected(Crop crop);

        void onDeleteMenuItemSelected(Crop crop);
    }

    /**
     * Combined with the user id and the crop id to locate each crop's preview folder.
     */
    private final String mFieldId;
    private final ArrayList<Crop> mCrops;
    private final Context mContext;
    private final CropCardAdapterListener mListener;
    private final LocalDataManager mLocalDataManager;
    private final CommonViewsManager mCommonViewsManager;
    private final DateTimeManager mDateTimeManager;
    /**
     * Read once here, so a later change to the stored user id is not seen by this adapter.
     */
    private final String mUserId;
    private final String mStringArea;

    /**
     * The list is kept by reference, so a new list needs a new adapter.
     */
    public CropCardsAdapter(String fieldId, ArrayList<Crop> crops, Context context, CropCardAdapterListener listener) {
        // The list is kept by reference, so changes made elsewhere appear only after the adapter
        // is notified.
        mFieldId = fieldId;
        mCrops = crops;
        mContext = context;
        mListener = listener;
        mLocalDataManager = LocalDataManager.getInstance();
        mCommonViewsManager = CommonViewsManager.getInstance();
        mDateTimeManager = DateTimeManager.getInstance();
        mUserId = mLocalDataManager.getUserDataParam("user_id", context);
        // Read once; every card prefixes its area with this label followed by ': '.
        mStringArea = context.getString(R.string.area);
    }

    @Override
    public CropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_card, parent, false);
        return new CropViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CropViewHolder cropViewHolder, int position) {
        // Positions index mCrops directly, so the list must not change without a matching notify
        // call.
        cropViewHolder.bind(mCrops.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows the live size of the shared list.
        return mCrops.size();
    }

    /**
     * Non-static, so each holder can reach the adapter's managers, context and listener.
     */
    class CropViewHolder extends RecyclerView.ViewHolder {
        private final View mContainer;
        private final ImageView mLotPreview;
        private final TextView mLotName;
        private final TextView mCropName;
        private final TextView mArea;
        private final TextView mPlantingDate;
        private final FrameLayout mOptionsMenu;

        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        CropViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.CC_container);
            mLotPreview = itemView.findViewById(R.id.CC_lot_preview);
            mLotName = itemView.findViewById(R.id.CC_lot_name);
            mCropName = itemView.findViewById(R.id.CC_crop_name);
            mArea = itemView.findViewById(R.id.CC_area);
            mPlantingDate = itemView.findViewById(R.id.CC_planting_date);
            mOptionsMenu = itemView.findViewById(R.id.CC_options_menu);
        }

        /**
         * Listeners are replaced on every bind, so each one reports the crop shown now.
         */
        void bind(Crop crop) {
            mLotName.setText(crop.getLot().getName());
            mCropName.setText(crop.getName());
            // Receives the label with ': ' already appended, the lot's area and the target view,
            // which it fills.
            mCommonViewsManager.setAreaText(mStringArea + ": ", crop.getLot().getArea(), mArea);
            // The planting date is passed to the date manager with the day format for display.
            mPlantingDate.setText(mDateTimeManager.getDateTimeMillisInFormat(crop.getPlantingDate(), DateTimeManager.DAY_FORMAT));

            // The preview is kept in the crop's folder, which is cleared when the crop is deleted.
            // A recycled card drops the previous crop's preview first.
            mLotPreview.setImageResource(R.drawable.ic_action_non_image);
            // The folder depends on the user, the field and the crop, so each crop's preview has
            // its own path.
            String previewsPath = mLocalDataManager.getGreenIndexImagesPath(mUserId, mFieldId, crop.getId());
            // Given the folder and the lot's preview URL, it fills the preview view.
            mLocalDataManager.loadImage(previewsPath, crop.getLot().getPreviewUrl(), mLotPreview, null);

            mContainer.setOnClickListener(v -> mListener.onCropCardSelected(crop));

            // A new dialog listener is built on each tap and bound to this bind's crop.
            mOptionsMenu.setOnClickListener(view -> {
                Dialogs.FourButtonsDialogListener fourButtonsDialogListener = new Dialogs.FourButtonsDialogListener() {
                    @Override
                    public void onFirstButtonPressed() {
                        mListener.onEditMenuItemSelected(crop);
                    }

                    @Override
                    public void onSecondButtonPressed() {
                        mListener.onReuseMenuItemSelected(crop);
                    }

                    @Override
                    public void onThirdButtonPressed() {
                        mListener.onDeleteMenuItemSelected(crop);
                    }

                    // The fourth button carries the close label and reports nothing to the
                    // listener.
                    @Override
                    public void onFourthButtonPressed() {
                        //Nothing to do
                    }
                };

                // Label order must match callback order: edit, reuse, delete, then close.
                Dialogs.getInstance().getFourVerticalButtonsDialog(
                        crop.getLot().getName(),
                        mContext.getString(R.string.edit_lower_case),
                        mContext.getString(R.string.reuse_lower_case),
                        mContext.getString(R.string.delete_lower_case),
                        mContext.getString(R.string.close_lower_case),
                        mContext, fourButtonsDialogListener
                ).show();
            });
        }
    }
}
