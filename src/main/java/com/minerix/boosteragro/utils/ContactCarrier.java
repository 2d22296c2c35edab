package com.minerix.boosteragro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * This class is a singleton for Boostersafe. Its purpose is to unify every contact method
 * from Boostersafe.
 */

public class ContactCarrier {
    /*
    ==========
    Attributes
    ==========
     */

    private static ContactCarrier _INSTANCE;

    /*
    ==========
    Methods
    ==========
     */

    public static ContactCarrier getInstance() {
        // Lazily created. The class keeps no state.
        if(_INSTANCE == null){
            _INSTANCE = new ContactCarrier();
        }
        return _INSTANCE;
    }

    private ContactCarrier() {

    }

    /**
     * This function calls WhatsApp, with a basic representation.
     * @param context Activity calling WhatsApp
     * @param phoneNumber String representation of the target number
     * @param message String representation of the basic message to send.
     */
    public void sendWhatsApp (Context context, String phoneNumber, String message) {
        try {
            // Phone and text are appended as given, so the caller must pass them ready for use in
            // a URL.
            String base = "https://api.whatsapp.com/send?";
            String ph = "phone=" + phoneNumber + "&";
            String msg = "text=" + message;

            // ACTION_VIEW lets the system pick an app that handles the link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(base + ph + msg));
            context.startActivity(intent);
        }catch (Exception e){
            // Any failure to start the activity, such as no app handling the link, is printed and
            // swallowed.
            e.printStackTrace();
        }
    }

    /**
     * This pointer-function is used to manage any calling techs in this project.
     *
     * This function will create a Intent with the URI to the number specified in {@code phoneNumberId}.
     * Then, we do a new task setup - As a basic rule of thumb - in case that {@code context}, the context
     * calling the function, is outside any activity's context.
     *
     * @param context This is the activity calling the dialer.
     * @param phoneNumberId This is a pointer to the string resource of the number to be attached to the uri
     *           of the intent.
     */
    public void call(Context context, int phoneNumberId) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + context.getResources().getString(phoneNumberId)));
        // NEW_TASK lets a context that is not an Activity start the dialer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A generic method used to simplify mailing throughout Boostersafe. Paramethers go as follows.
     * @param context This is the activity calling the mailing, to be attached to the intent's context.
     * @param titleId string resource for the title of the mailing dialog.
     * @param mailID string resource for the id of the target destiny.
     * @param subject string resource for the subject of the mail.
     * @param content string resource for the content of the mail.
     */
    public void sendEmail(Context context, int titleId, int mailID, int subject, int content) {
        // SENDTO with a mailto URI limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getResources().getString(mailID)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(content));
        Intent chooser = Intent.createChooser(intent, context.getResources().getString(titleId));
        // The flag goes on the chooser because the chooser is the intent that gets started.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
