/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x) OnInitializationCompleteListener. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
