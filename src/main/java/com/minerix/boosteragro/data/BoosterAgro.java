/*
 * An Application subclass that stores itself in a static field on creation, starts the mobile ads
 * and OneSignal SDKs, and keeps app-wide state that screens share. The selected field and crop are
 * held in memory and written through to LocalDataManager as JSON strings under the keys "field"
 * and "crop". Their getters read from storage only while the in-memory value is null. When a push
 * notification is opened, its extra data can add a topic tag for the device and set a web URL that
 * other code reads through getOneSignalWebUrl.
 */
package com.minerix.boosteragro.data;

import androidx.multidex.MultiDexApplication;

import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.field.share.FieldMember;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class BoosterAgro extends MultiDexApplication {

    private static final String mAppVersion = "2.4.2";
    private boolean mustShowLoading = false;
    private static BoosterAgro mInstance;
    private  Field mField;
    private  Crop mCrop;
    private FieldMember mFieldMember;
    /**
     * Stays at -1 until setHomeSelectedTab is called, and no range is checked on either side.
     */
    private int mHomeSelectedTab = -1;
    /**
     * Empty until an opened notification carries a url. The handler below only ever replaces it
     * with a non-empty value.
     */
    private String mOneSignalWebUrl = "";

    /**
     * 60 minutes × 60 seconds × 1000 ms = 3,600,000.
     */
    public static final long HOUR_IN_MILLISECONDS = 3600000;

    public static final String MOBILE = "mobile";
    private static final String URL = "url";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object. Before onCreate runs, getInstance
        // returns null.
        mInstance = this;

        // Mobile Ads Initialization
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });

        // OneSignal Initialization
         OneSignal.startInit(this)
                 .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                 .setNotificationOpenedHandler(OneSignalNotificationOpenedHandler)
                 .init();
    }

    public static BoosterAgro getInstance(){
        return mInstance;
    }

    public boolean mustShowLoading() {
        return mustShowLoading;
    }

    public void setMustShowLoading(boolean mustShowLoading) {
        this.mustShowLoading = mustShowLoading;
    }

    /**
     * If reading or parsing the stored string throws, the error is printed and null is returned,
     * and the next call tries the load again.
     */
    public Field getField() {
        if (mField == null){
            try {
                mField = new Field(new JSONObject(LocalDataManager.getInstance()
                        .getUserDataParam("field", getApplicationContext())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mField;
    }

    /**
     * The in-memory value is set before saving, so a failed save still leaves the new value in
     * memory. A null field removes the stored one (a null string removes the key).
     */
    public void setField(Field field) {
        this.mField = field;
        try {
            LocalDataManager.getInstance().storeUserDataParam("field",
                    field == null ? null : field.getJson().toString(), getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads lazily in the same way as getField, from the "crop" key.
     */
    public Crop getCrop() {
        if (mCrop == null){
            try {
                mCrop = new Crop(new JSONObject(LocalDataManager.getInstance()
                        .getUserDataParam("crop", getApplicationContext())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mCrop;
    }

    /**
     * Writes through in the same way as setField: memory is updated before the save, and a null
     * crop removes the stored one.
     */
    public void setCrop(Crop crop) {
        this.mCrop = crop;
        try {
            LocalDataManager.getInstance().storeUserDataParam("crop",
                    crop == null ? null : crop.getJson().toString(), getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept only in memory, unlike field and crop, so it is null again after the process restarts.
     */
    public FieldMember getFieldMember() {
        return mFieldMember;
    }


    public void setFieldMember(FieldMember fieldMember) {
        this.mFieldMember = fieldMember;
    }

    public void setHomeSelectedTab(int position){
        this.mHomeSelectedTab = position;
    }

    public int getHomeSelectedTab(){
        return this.mHomeSelectedTab;
    }

    public String getOneSignalWebUrl() {
        return mOneSignalWebUrl;
    }

    public void setOneSignalWebUrl(String oneSignalWebUrl) {
        mOneSignalWebUrl = oneSignalWebUrl;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * optString returns an empty string for a missing key, so the two equality checks skip an
     * absent topic or url instead of sending or storing an empty value.
     */
    private final OneSignal.NotificationOpenedHandler OneSignalNotificationOpenedHandler = result -> {
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            String topic = data.optString("topic");
            if (!topic.equals("")) {
                OneSignal.sendTag("topic", topic);
            }
            String url = data.optString("url");
            if (!url.equals("")) {
                setOneSignalWebUrl(url);
            }
        }
    };


}
