package com.minerix.boosteragro.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.minerix.boosteragro.AppTestBase;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.controllers.launch.LauncherActivity;
import com.minerix.boosteragro.data.LocalDataManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The launch, market and settings tests: a user followed from the app's start. */
public abstract class AccountJobsTestBase extends AppTestBase {

    protected interface Steps {
        void run() throws Exception;
    }

    protected interface DataChange {
        void on(JSONObject data) throws Exception;
    }
    /** Starts the app with the stored user and follows it from the launcher to the dashboard, until fields/get has answered. */
    protected DashboardActivity openDashboard(String userId) {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        idle(3000);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, nextStartedActivity(launcher)).setup().get();
        waitFor(() -> LocalDataManager.getInstance().getUserDataParam(userId + "_show_contractors_tool", context) != null);
        idle(1000);
        // The fields screen asks for the location permission as it opens.
        while (nextStartedActivity(dashboard) != null) ;
        return dashboard;
    }

    /** Runs the steps with the server down, then brings it back on the same port with the same state. */
    protected static void withServerStopped(Steps steps) throws Exception {
        SERVER.stop();
        try {
            steps.run();
        } finally {
            SERVER.start(new URL(SERVER.url()).getPort());
        }
    }

    /** Taps a view; a ButterKnife click turns its debouncing back on through the main looper. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog button; the dialog runs its listener and dismisses itself through the main looper. */
    protected static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a dialog shows: title, message, buttons. */
    protected static String dialogTexts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    protected static void assertStarted(Activity activity, Class<? extends Activity> started) {
        assertEquals(started.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    /** The next activity the app starts, once it has. */
    protected static Intent waitForStartedActivity(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStartedActivity(activity);
    }

    /** A Custom Tab for the url, as WebManager and the screens open pages. */
    protected static void assertCustomTab(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(url, intent.getData().toString());
    }

    /** A copy of one of the server's records ("trackings", "orders"). */
    @SuppressWarnings("unchecked")
    protected static List<JSONObject> serverRecords(String name) {
        Object api = field(SERVER, "api");
        synchronized (api) {
            return new ArrayList<>((List<JSONObject>) field(api, name));
        }
    }

    /** Changes the server's data (minimum_app_version, advertisements...), which it reads on every request. */
    protected static void changeServerData(DataChange change) throws Exception {
        Object api = field(SERVER, "api");
        synchronized (api) {
            change.on((JSONObject) field(api, "data"));
        }
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
