/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x) InitializationStatus, handed to
   OnInitializationCompleteListener; there are no mediation adapters to report on. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
