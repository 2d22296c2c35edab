package com.minerix.boosteragro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.dialogs.Dialogs;
import com.minerix.boosteragro.models.advertising.Advertisement;
import com.minerix.boosteragro.models.advertising.Tracking;
import com.minerix.boosteragro.webservices.GetAdvertisementService;
import com.minerix.boosteragro.webservices.TrackAdvertisementsService;
import com.minerix.boosteragro.webservices.WebServicesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Singleton that shows locally stored advertisement images, refreshes them from the web service in
 * the background, and sends ad tap tracking, queueing records that fail to send.
 */
public class AdvertisingManager {

    /**
     * Display time in milliseconds that callers can pass as advertisementDuration.
     */
    public static final int ADVERTISEMENT_DURATION = 5000;

    /*
    Attributes
     */
    private static AdvertisingManager instance;

    private final LocalDataManager mLocalDataManager;
    private final WebServicesManager mWebServicesManager;



    /*
    Constructor
     */
    private AdvertisingManager(){
        mLocalDataManager = LocalDataManager.getInstance();
        mWebServicesManager = WebServicesManager.getInstance();
    }





    /*
    **********
    METHODS
    **********
     */

    /**
     *
     * @return The unique instance of the Advertising Manager
     */
    public static AdvertisingManager getInstance(){
        if(instance == null)
            instance = new AdvertisingManager();
        return instance;
    }


    /**
     * Load the advertisement into the ad container and activates the click action if there is redirect URL
     * @param adContainer The image view where the image will be load
     * @param advertisement The advertisement data
     * @param advertisementDuration The time (in milliseconds) the advertisement will be display
     * @param context The context calling the method
     * @param listener The advertising manager listener to execute code after the advertisement duration
     */
    public void loadAdvertisement(ImageView adContainer, Advertisement advertisement, int advertisementDuration, Context context, AdvertisingManagerListener listener){
        //Get the advertisement image urls
        ArrayList<String> imageUrls = advertisement.getImageUrls();

        /*
        Load the advertisement image loaded in local data and trigger the listener. If there isn't a image advertisement triggers immediately the listener
         */
        if(imageUrls.size()>0){
            // Picks one stored image URL at random. The size check above keeps the bound of
            // nextInt positive, since nextInt(0) would throw.
            String randomImageUrl = imageUrls.get(new Random().nextInt(imageUrls.size()));
            mLocalDataManager.loadImage(mLocalDataManager.getAdvertisingDataPath(), randomImageUrl, adContainer, new LocalDataManager.ImageManagerListener() {
                @Override
                public void onSuccess(int imagesQuantity) {
                    String redirectUrl = advertisement.getRedirectUrl();
                    // An empty redirect URL means the ad has no link, so no click listener is set.
                    // loadHeaderAdvertisement uses the same empty-string test to decide to open
                    // the detail dialog instead.
                    if(!redirectUrl.equals("")){
                        adContainer.setOnClickListener(view -> WebManager.getInstance().showInAppWebPage(redirectUrl, context));
                    }
                    adContainer.setVisibility(View.VISIBLE);

                    // Handler() binds to the calling thread's Looper, so the listener runs on that
                    // thread. A duration of 0 runs it on the next pass of the loop.
                    new Handler().postDelayed(listener::executeAction, advertisementDuration);
                }

                @Override
                public void onFail() {
                    // The listener still fires when the image fails to load, after a fixed one
                    // second, so callers waiting on it always go on.
                    new Handler().postDelayed(listener::executeAction, 1000);
                }
            });
        }else{
            // With no stored images the listener fires after one second. The refresh below runs in
            // every case, so a screen with no images can get them on a later visit.
            new Handler().postDelayed(listener::executeAction, 1000);
        }

        //Update the advertisement data
        updateAdvertisementData(advertisement, context);
    }


    /**
     * Loads the dialog advertisement into the header container and activates it into a dialog
     * @param screen The screen where the custom ImageView will shown
     * @param advertisement The advertisement data
     * @param headerContainer The view where the image will be set
     * @param context The context calling the method
     */
    public void loadHeaderAdvertisement(String screen, Advertisement advertisement, ImageView headerContainer, Context context){

        // Duration 0 makes the nested listener run right after the header image loads, or one
        // second after a failure or an empty list.
        loadAdvertisement(headerContainer, advertisement, 0, context, () -> {
            // Only header ads that have images and no redirect URL open the detail dialog. Ads
            // with a redirect URL open the web page on tap instead.
            if(!advertisement.getImageUrls().isEmpty() && advertisement.getRedirectUrl().equals("")){

                /*
                Create the dialog to show the image advertisement
                 */
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent because the view becomes the dialog's content. A null
                // inflater leaves dialogView null, and no dialog is built.
                @SuppressLint("InflateParams") final View dialogView = (inflater != null) ? inflater.inflate(R.layout.advertisement_image, null) : null;

                if(dialogView != null){

                    //Get the detail advertisement
                    Advertisement detailAdvertisement = mLocalDataManager.getAdvertisement(screen);

                    //Get image view inside the custom view dialog
                    ImageView adContainer = dialogView.findViewById(R.id.AI_image);

                    // The detail ad is read from local data for the same screen and loaded into
                    // the dialog's own image view.
                    loadAdvertisement(adContainer, detailAdvertisement, 0, context, () -> {
                        // The listener also fires when loading fails, so this checks only that the
                        // detail ad lists images, not that its image loaded.
                        if(!detailAdvertisement.getImageUrls().isEmpty()){
                            //Create the dialog
                            Dialog dialog = Dialogs.getInstance().getSingleButtonCustomViewDialog(context.getResources().getString(R.string.crops_sponsor), dialogView, context.getResources().getString(R.string.close_lower_case), context, () -> {

                            });

                            //Set the dialog trigger
                            headerContainer.setOnClickListener((View view) -> {

                                //Show the dialog
                                dialog.show();

                                //Track the advertisement
                                String userId = mLocalDataManager.getUserDataParam(LocalDataManager.USER_ID, context);
                                // Each time the dialog opens, one record with the screen and the
                                // current time is sent. A failed send is queued locally by
                                // trackAdvertisement.
                                trackAdvertisement(new Tracking(screen, System.currentTimeMillis()), userId);
                            });

                        }


                    });
                }
            }
        });


    }

    /**
     * Update the advertisement data
     * @param localAdvertisement The local advertisement data
     * @param context The context calling the method
     */
    private void updateAdvertisementData(Advertisement localAdvertisement, Context context){
        String userId = mLocalDataManager.getUserDataParam(LocalDataManager.USER_ID, context);
        // Local data is replaced only when the server copy's updatedAt differs from the local one.
        mWebServicesManager.getAdvertisement(localAdvertisement.getScreen(), userId, new GetAdvertisementService.GetAdvertisementServiceListener() {
            @Override
            public void onSuccess(Advertisement advertisement) {
                //Check if there is new advertisement data
                if(advertisement.getUpdatedAt() != localAdvertisement.getUpdatedAt()){
                    //Create a new local advertisement with empty urls array
                    Advertisement newLocalAdvertisement = new Advertisement(advertisement.getScreen(), new ArrayList<>(), advertisement.getRedirectUrl(), advertisement.getUpdatedAt());

                    //Download the advertisement image urls
                    ArrayList<String> updatedImageUrls = advertisement.getImageUrls();
                    // The new local ad starts with no URLs and gains them during the downloads.
                    // With no images it is stored at once, so the empty list replaces the old one.
                    if(!updatedImageUrls.isEmpty()){
                        downloadAdvertisementImages(updatedImageUrls, newLocalAdvertisement, 0);
                    }else{
                        mLocalDataManager.storeAdvertisement(newLocalAdvertisement);
                    }
                }

            }

            // Errors are ignored, and the stored ad keeps being shown.
            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Download the advertisement images one-by-one
     * @param updatedImageUrls The advertisement image urls
     * @param localAdvertisement The local advertisement
     * @param imageIndex The url (imageIndex) to download
     */
    private void downloadAdvertisementImages(ArrayList<String> updatedImageUrls, Advertisement localAdvertisement, int imageIndex){

        //Download the image url
        if(imageIndex < updatedImageUrls.size()){
            // Images download one after another, each started from the previous callback. The
            // chain ends when imageIndex reaches the list size.
            String imageUrl = updatedImageUrls.get(imageIndex);

            //Download the advertisement image
            mLocalDataManager.loadImage(mLocalDataManager.getAdvertisingDataPath(), imageUrl, null, new LocalDataManager.ImageManagerListener() {
                // The URL is added once its image is downloaded, so the stored list holds only URLs
                // with a local image. If no download succeeds, nothing is stored and the old local
                // ad stays.
                @Override
                public void onSuccess(int imagesQuantity) {
                    //Add the updated image url to the local advertisement image urls
                    localAdvertisement.addImageUrl(imageUrl);

                    //Store the local advertisement
                    mLocalDataManager.storeAdvertisement(localAdvertisement);

                    //Download next image url
                    downloadAdvertisementImages(updatedImageUrls, localAdvertisement, imageIndex+1);
                }

                // A failed image is skipped, and the chain goes on with the next index.
                @Override
                public void onFail() {
                    //Download next image url
                    downloadAdvertisementImages(updatedImageUrls, localAdvertisement, imageIndex+1);
                }
            });
        }
    }

    /**
     * Send the tracking data to the WS. If it fails, add the tracking data to the locla data to track later
     * @param tracking The tracking data
     * @param userId The loggedUser id
     */
    public void trackAdvertisement(Tracking tracking, String userId){
        // The service takes a list, so the single record is wrapped in one.
        ArrayList<Tracking> trackingList = new ArrayList<>();
        trackingList.add(tracking);

        mWebServicesManager.trackAdvertisements(trackingList, userId, new TrackAdvertisementsService.TrackAdvertisementServiceListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode) {
                // Failed records are queued locally, and executePendingTrackings resends them.
                mLocalDataManager.addAdvertisementPendingTracking(tracking);
            }


        });
    }

    /**
     * Send all local advertising pending trackings
     * @param context The context executing the method
     */
    public void executePendingTrackings(Context context){
        ArrayList<Tracking> advertisingPendingTrackings = mLocalDataManager.getAdvertisingPendingTrackings();
        // Nothing is sent when the queue is empty.
        if(advertisingPendingTrackings.size() > 0){
            String userId = mLocalDataManager.getUserDataParam(LocalDataManager.USER_ID, context);
            mWebServicesManager.trackAdvertisements(advertisingPendingTrackings, userId, new TrackAdvertisementsService.TrackAdvertisementServiceListener() {
                @Override
                public void onSuccess() {
                    // The queue is deleted only after the server accepts it. On error it stays for
                    // the next call. Records queued while this request was out were not sent, so
                    // they are queued again.
                    ArrayList<Tracking> queuedTrackings = mLocalDataManager.getAdvertisingPendingTrackings();
                    mLocalDataManager.deleteAdvertisingPendingTrackings();
                    for (int i = advertisingPendingTrackings.size(); i < queuedTrackings.size(); i++)
                        mLocalDataManager.addAdvertisementPendingTracking(queuedTrackings.get(i));
                }

                @Override
                public void onError(int errorCode) {

                }


            });
        }
    }

    /**
     * Load an AdMob Banner
     * @param container The container of the AdMob Banner
     * @param bannerAdId The advertising ID registered in AdMob
     * @param context The context calling the method
     */
    public void loadAdMobBanner(FrameLayout container, String bannerAdId, Context context){
        //Get the AdView
        AdView adView = new AdView(context);

        //Set the attributes
        adView.setAdUnitId(bannerAdId);
        // The size must be set before loadAd. getAdSize casts context to Activity, so context must
        // be an Activity here.
        adView.setAdSize(getAdSize(context));

        //Add the view to the container
        container.addView(adView);

        //Load the ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Gets the adaptive bannar device size
     * @param context The context calling the method
     * @return The Adaptive AdSize
     */
    private AdSize getAdSize(Context context) {
        // Any Context that is not an Activity throws ClassCastException here.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner API takes width in dp. For example, 1080 px at density 2.75 gives
        // 392.7, which truncates to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context, adWidth);
    }





    /*
    **************
    INNER CLASSES
    **************
     */

    /**
     * Define the methods provided by the overriding element when the timer is executed
     */
    public interface AdvertisingManagerListener{
        /**
         * Called once per load: after the display duration, or after one second when there is no
         * image or it fails to load.
         */
        void executeAction();
    }
}
