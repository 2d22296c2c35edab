/*
 * Feeds a RecyclerView with Labor rows. Each row inflates the offer layout, and bind fills in the
 * name, description, background colour and an image that LocalDataManager loads from the
 * contractors data folder. A tap on a row's container reaches the holder's onLaborSelected, which
 * passes the bound Labor to the listener given at construction.
 */
package com.minerix.boosteragro.controllers.dashboard.market;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.BaseViewHolder;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.market.Labor;

import java.util.List;

public class LaborsAdapter extends RecyclerView.Adapter<LaborsAdapter.LaborViewHolder> {

    public interface LaborsAdapterListener {
        /**
         * Callback to notify the selected labor
         * @param labor Labor that was selected
         */
        void onLaborSelected(Labor labor);
    }

    /**
     * The caller's list is stored, not copied, so row count and contents always come from it.
     */
    private final List<Labor> mLabors;
    private final LocalDataManager mLocalDataManager;
    private final LaborsAdapterListener mListener;

    /**
     * labors must not be null, because getItemCount calls size on it.
     */
    LaborsAdapter(List<Labor> labors, LaborsAdapterListener listener) {
        mLabors = labors;
        mLocalDataManager = LocalDataManager.getInstance();
        mListener = listener;
    }

    @Override
    public LaborViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.offer, viewGroup, false);
        return new LaborViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LaborViewHolder laborViewHolder, int index) {
        // RecyclerView reuses holders, so each call overwrites whatever the holder showed before.
        laborViewHolder.bind(mLabors.get(index));
    }

    @Override
    public int getItemCount() {
        return mLabors.size();
    }

    class LaborViewHolder extends BaseViewHolder<Labor> {

        @BindView(R.id.L_labor) RelativeLayout mLaborContainer;
        @BindView(R.id.O_name) TextView mName;
        @BindView(R.id.O_description) TextView mDescription;
        @BindView(R.id.O_image) ImageView mImage;

        /**
         * Holds the labor last bound, so a tap reports the row's current item even after the
         * holder is recycled.
         */
        private Labor mLabor;

        LaborViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Labor labor) {
            mLabor = labor;
            mName.setText(mLabor.getName());
            mDescription.setText(mLabor.getDescription());
            // The colour string must be a format Color.parseColor accepts, such as "#RRGGBB"
            // ("#4CAF50" is opaque green), or an IllegalArgumentException is thrown.
            mLaborContainer.setBackgroundColor(Color.parseColor(mLabor.getRefColor()));
            // The image is resolved against the contractors data folder, and no callback is
            // passed.
            mLocalDataManager.loadImage(mLocalDataManager.getContractorsDataFolderPath(), mLabor.getImageUrl(), mImage, null);
        }

        @OnClick(R.id.L_labor)
        public void onLaborSelected() {
            // Hands on the labor stored by the latest bind, not one captured when the holder was
            // created.
            mListener.onLaborSelected(mLabor);
        }
    }
}
