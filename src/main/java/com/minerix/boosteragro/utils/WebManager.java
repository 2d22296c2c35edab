package com.minerix.boosteragro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.minerix.boosteragro.R;

/**
 * Singleton that opens web pages inside the app, in a custom tab styled like the other screens
 * that open pages.
 */
public class WebManager {

    private static WebManager _INSTANCE;

    public static WebManager getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new WebManager();
        }
        return _INSTANCE;
    }

    private WebManager() {

    }

    /**
     * Opens the url in a custom tab with the main green toolbar.
     */
    public void showInAppWebPage(String url, Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.main_green))
                .setShowTitle(true)
                .setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
                .setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
