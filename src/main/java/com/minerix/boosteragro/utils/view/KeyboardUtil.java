/*
 * Static helpers that hide or show the soft keyboard through the activity's InputMethodManager,
 * either for the window in focus or for a given EditText.
 */
package com.minerix.boosteragro.utils.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class KeyboardUtil {

    public static void hideKeyboard(AppCompatActivity activity){
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        // With no focused view, the window's decor view supplies the window token so the hide
        // call still runs.
        if (view == null)
            view = activity.getWindow().getDecorView();

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    public static void showKeyboard(AppCompatActivity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so if the keyboard is already showing this call
        // hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    public static void showKeyboard(AppCompatActivity activity, EditText editText){
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Requests input for this specific view only. Unlike the toggle above, this call never
        // hides the keyboard.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
