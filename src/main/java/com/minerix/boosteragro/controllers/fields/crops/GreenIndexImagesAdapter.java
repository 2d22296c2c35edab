/*
 * Supplies the green index slider's pages, one per image in the list it is given. Each page's
 * image is loaded from the local folder the activity also uses for the same user, field and crop.
 */
package com.minerix.boosteragro.controllers.fields.crops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.models.crop.GreenIndexImage;
import com.minerix.boosteragro.models.field.Field;

import java.util.ArrayList;

public class GreenIndexImagesAdapter extends PagerAdapter {

    private final ArrayList<GreenIndexImage> mGreenIndexImages;
    private final LayoutInflater mLayoutInflater;
    private final LocalDataManager mLocalDataManager;
    private final String mImagesPath;

    GreenIndexImagesAdapter(ArrayList<GreenIndexImage> satelliteImages, Context context){
        // Keeps the caller's list itself rather than a copy, so getCount and each page follow that
        // list.
        mGreenIndexImages = satelliteImages;
        mLocalDataManager = LocalDataManager.getInstance();
        mLayoutInflater = LayoutInflater.from(context);
        String userId = mLocalDataManager.getUserDataParam("user_id", context);
        Field field = BoosterAgro.getInstance().getField();
        Crop crop = BoosterAgro.getInstance().getCrop();
        // The folder is resolved once, from the stored user id and the shared field and crop, so
        // both must be set when the adapter is built.
        mImagesPath = mLocalDataManager.getGreenIndexImagesPath(userId, field.getId(), crop.getId());
    }

    @Override
    public int getCount() {
        return mGreenIndexImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflate the layout resource
        View viewLayout = mLayoutInflater.inflate(R.layout.green_index_image, container, false);
        ImageView imageView = viewLayout.findViewById(R.id.GII_image);

        //Load image
        mLocalDataManager.loadImage(mImagesPath, mGreenIndexImages.get(position).getUrl(), imageView, null);

        // Add the view to the parent
        container.addView(viewLayout, 0);

        // The page view itself is the key ViewPager keeps, which is why isViewFromObject compares
        // identity and destroyItem removes the object directly.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
