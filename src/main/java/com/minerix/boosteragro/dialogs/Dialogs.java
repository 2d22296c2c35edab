/*
 * Builds AlertDialogs in the AlertDialogStyle theme for one, two or four choices and routes the
 * taps to small listener interfaces. Each builder returns the dialog without showing it and
 * returns null when the listener is null, so callers must both show it and handle null.
 * showCustomCodeDialog takes its title and message for a result code from WebServicesManager and
 * passes the outdated-version code to UpdateManager's prompt. The single shared instance holds
 * mCloseOnPressed, which only the two-button custom-view dialog reads, at the moment its second
 * button is tapped.
 */
package com.minerix.boosteragro.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.updates.UpdateManager;
import com.minerix.boosteragro.webservices.WebServicesManager;

public class Dialogs {

    private static final String NO_LISTENER_ERROR_MESSAGE_FORMAT = "%s cannot create a dialog if a null listener is provided";

    private static Dialogs instance;

    /**
     * Shared by every dialog from this instance and read when the second button is tapped, so
     * calling setCloseOnPressed later also affects dialogs already built.
     */
    private boolean mCloseOnPressed = true;

    public static Dialogs getInstance(){
        if (Dialogs.instance == null){
            Dialogs.instance = new Dialogs();
        }
        return Dialogs.instance;
    }

    private Dialogs(){ }

    public Dialog getSingleButtonTextDialog(String title, String message, String buttonText, Context context,
                                            final SingleButtonDialogListener listener){
        // Returns null without logging, unlike the two-button and four-button builders.
        if (listener == null) return null;
        AlertDialog.Builder builder = getBaseBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The builder's positive button closes the dialog by itself after the callback runs.
        builder.setPositiveButton(buttonText, (dialog, which) -> listener.onButtonPressed());
        return builder.create();
    }

    public Dialog getSingleButtonCustomViewDialog(String title, View view, String buttonText, Context context,
                                            final SingleButtonDialogListener listener){
        if (listener == null) return null;
        AlertDialog.Builder builder = getBaseBuilder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onButtonPressed();
                // cancel() rather than dismiss(), so a cancel listener the caller adds also fires.
                dialog.cancel();
            }
        });
        return builder.create();
    }

    public Dialog getTwoButtonsTextDialog(String title, String message, String firstButtonText,
                                          String secondButtonText, Context context, final TwoButtonsDialogListener listener){
        if (listener == null) {
            Log.d(TAG, String.format(NO_LISTENER_ERROR_MESSAGE_FORMAT, "getTwoButtonsTextDialog"));
            return null;
        }
        AlertDialog.Builder builder = getBaseBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The first button uses the negative slot and the second the positive one. UpdateManager
        // relies on the second button to start the redirect.
        builder.setNegativeButton(firstButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onFirstButtonPressed();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(secondButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSecondButtonPressed();
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public Dialog getTwoButtonsCustomViewDialog(String title, View customView, String firstButtonText, String secondButtonText, Context context,
                                                final TwoButtonsDialogListener listener){
        if (listener == null) {
            Log.d(TAG, String.format(NO_LISTENER_ERROR_MESSAGE_FORMAT, "getTwoButtonsCustomViewDialog"));
            return null;
        }
        AlertDialog.Builder builder = getBaseBuilder(context);
        builder.setTitle(title);
        // This button is closed by the builder after the callback, whatever mCloseOnPressed says.
        builder.setNegativeButton(firstButtonText, (dialog, which) -> listener.onFirstButtonPressed());
        DialogInterface.OnClickListener secondButtonListener = (dialog, which) -> {
            listener.onSecondButtonPressed();
            if(mCloseOnPressed)
                dialog.dismiss();
        };
        builder.setPositiveButton(secondButtonText, secondButtonListener);
        builder.setView(customView);
        AlertDialog dialog = builder.create();
        // The builder's buttons close the dialog after every click, so once shown the second
        // button posts its listener itself, as the builder's buttons do, and only mCloseOnPressed
        // decides on closing.
        dialog.setOnShowListener(shownDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                view -> view.post(() -> secondButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE))));
        // ADJUST_RESIZE resizes the dialog when the soft keyboard opens, so inputs in the custom
        // view are not covered.
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    public Dialog getFourVerticalButtonsDialog(String title, String firstButtonText, String secondButtonText,
                                               String thirdButtonText, String fourthButtonText,
                                               Context context, final FourButtonsDialogListener listener){
        if (listener == null) {
            Log.d(TAG, String.format(NO_LISTENER_ERROR_MESSAGE_FORMAT, "getFourVerticalButtonsDialog"));
            return null;
        }
        // List positions 0 to 3 map in order to the four listener methods.
        final CharSequence[] options = {firstButtonText, secondButtonText, thirdButtonText, fourthButtonText};
        AlertDialog.Builder builder = getBaseBuilder(context);
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item. After the matching callback runs, the
                // dialog is dismissed.
                switch (which){
                    case 0:
                        listener.onFirstButtonPressed();
                        break;
                    case 1:
                        listener.onSecondButtonPressed();
                        break;
                    case 2:
                        listener.onThirdButtonPressed();
                        break;
                    case 3:
                        listener.onFourthButtonPressed();
                        break;
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public AlertDialog.Builder getBaseBuilder(Context context){
        // Every builder here starts from this method, so all dialogs share one theme.
        return new AlertDialog.Builder(context, R.style.AlertDialogStyle);
    }

    /**
     * The empty listener means the button only closes the dialog. Because that listener is not
     * null, show() is called on a real dialog.
     */
    void showAcceptDialog(final String title, final String message, final String acceptButtonText, final Context context){
        getInstance().getSingleButtonTextDialog(title, message, acceptButtonText
                , context, new Dialogs.SingleButtonDialogListener() {
                    @Override
                    public void onButtonPressed() { }
                }).show();
    }

    /**
     * For OUTDATED_VERSION, the second button's text comes from a string resource and
     * acceptButtonText is not used. For any other code, firstButtonText is not used and a single
     * accept button is shown.
     */
    public void showCustomCodeDialog(int code, String firstButtonText, String acceptButtonText, Context context){
        String title = WebServicesManager.getInstance().getTitle(context, code);
        String message = WebServicesManager.getInstance().getMessage(context, code);
        if (code != WebServicesManager.OUTDATED_VERSION){
            showAcceptDialog(title, message, acceptButtonText, context);
        }else {
            UpdateManager.getInstance().showUpdateAppDialog(title, message, firstButtonText,
                    context.getString(R.string.accept_lower_case), context);
        }
    }

    public ProgressDialog getProgressDialog(String message, Context context){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Cannot be cancelled with back or an outside touch, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public void setCloseOnPressed(boolean closeOnPressed) {
        mCloseOnPressed = closeOnPressed;
    }

    public interface SingleButtonDialogListener{
        void onButtonPressed();
    }

    /**
     * Declares nothing beyond SingleButtonDialogListener.
     */
    public interface DialogListener extends SingleButtonDialogListener {}

    public interface TwoButtonsDialogListener {
        void onFirstButtonPressed();
        void onSecondButtonPressed();
    }

    public interface FourButtonsDialogListener{
        void onFirstButtonPressed();
        void onSecondButtonPressed();
        void onThirdButtonPressed();
        void onFourthButtonPressed();
    }

    private static final String TAG = "Dialogs";
}
