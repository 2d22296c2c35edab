/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x) AdListener: the ad events, each doing nothing unless
   overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdOpened() { }

    public void onAdClicked() { }

    public void onAdLeftApplication() { }

    public void onAdClosed() { }
}
