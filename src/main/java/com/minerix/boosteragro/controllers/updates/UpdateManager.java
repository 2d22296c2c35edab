/*
 * Shows an update prompt through the shared two-button dialog helper and opens the app's store
 * listing when the second button is pressed. The single instance keeps the Dialogs helper it takes
 * when first created. redirectToDownloadSource starts with a web listing address and switches to a
 * market-scheme address only when the store package is installed on the device.
 */
package com.minerix.boosteragro.controllers.updates;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.minerix.boosteragro.dialogs.Dialogs;

public class UpdateManager {

    private static UpdateManager instance;
    private final Dialogs mDialogs;

    /**
     * Created lazily on the first call, with no locking.
     */
    public static UpdateManager getInstance(){
        if (UpdateManager.instance == null){
            UpdateManager.instance = new UpdateManager();
        }
        return UpdateManager.instance;
    }

    private UpdateManager(){
        mDialogs = Dialogs.getInstance();
    }

    public void showUpdateAppDialog(String title, String message, String firstButtonText,
                                    String secondButtonText, final Context context){
        final Dialog updateDialog = mDialogs.getTwoButtonsTextDialog(title, message,
                firstButtonText, secondButtonText, context,
                new Dialogs.TwoButtonsDialogListener() {
                    // The first button does nothing here, because the dialog helper dismisses the
                    // dialog itself after this callback returns.
                    @Override
                    public void onFirstButtonPressed() {

                    }

                    @Override
                    public void onSecondButtonPressed() {
                        redirectToDownloadSource(context);
                    }
                });
        // The listener passed above is never null, so the helper returns a dialog here rather than
        // null.
        updateDialog.show();
    }

    private void redirectToDownloadSource(Context context){
        String browserDownloadUrl = "https://play.google.com/store/apps/details?id=com.example.fieldapp";
        // getPackageInfo throws when the store package is not installed, and the empty catch then
        // keeps the web address, so the intent still has a target.
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            browserDownloadUrl = "market://details?id=com.example.fieldapp";
        }catch (Exception ignored){ }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserDownloadUrl));
        // NEW_TASK lets startActivity work when the context is not an activity, and NEW_DOCUMENT
        // opens the listing as its own task.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        context.startActivity(browserIntent);
    }
}
