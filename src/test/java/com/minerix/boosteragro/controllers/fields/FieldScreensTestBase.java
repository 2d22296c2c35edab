package com.minerix.boosteragro.controllers.fields;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.minerix.boosteragro.AppTestBase;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.controllers.launch.LauncherActivity;
import com.minerix.boosteragro.data.LocalDataManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The field screens' tests: a signed-in user followed from the app's start to the dashboard. */
public abstract class FieldScreensTestBase extends AppTestBase {

    protected JSONObject user;
    protected String userId;
    protected ActivityController<DashboardActivity> dashboardController;
    protected DashboardActivity dashboard;
    /** The screen openStarted built last. */
    protected ActivityController<? extends Activity> screenController;

    /** Registers a new user on the server and signs them in on the device. */
    protected void signInNewUser(String firstName) throws Exception {
        user = registerUser(firstName);
        userId = user.getString("user_id");
        signIn(user);
    }

    /** Adds a field to the user's account on the server; returns its id. */
    protected String newField(String name, double latitude, double longitude) throws Exception {
        JSONObject body = new JSONObject().put("user_id", userId).put("name", name).put("city", "")
                .put("state", "").put("area", 42.5).put("latitude", latitude).put("longitude", longitude);
        return post("FieldApi/fields/add", body).getJSONObject("field").getString("field_id");
    }

    /** The user's fields as the server holds them. */
    protected JSONObject serverField(String fieldId) throws Exception {
        org.json.JSONArray fields = post("AgroApi/fields/get", new JSONObject().put("user_id", userId)).getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("field_id").equals(fieldId)) return fields.getJSONObject(i);
        }
        return null;
    }

    /** Starts the app and follows it from the launcher's ad to the dashboard, until fields/get has answered. */
    protected void openDashboard() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dashboardController = Robolectric.buildActivity(DashboardActivity.class, nextStartedActivity(launcher)).setup();
        dashboard = dashboardController.get();
        waitFor(() -> LocalDataManager.getInstance().getUserDataParam(userId + "_show_contractors_tool", context) != null);
    }

    /** Waits for the dashboard to show a card with this text. */
    protected void waitForCard(String text) {
        waitFor(() -> texts(dashboard.findViewById(R.id.FF_pager)).contains(text));
    }

    /** The screen a view of the (only) card opens, built from the Intent the dashboard started. */
    protected <T extends Activity> T openFromCard(int viewId, Class<T> screen) {
        dashboard.findViewById(viewId).performClick();
        return openStarted(screen);
    }

    /** The screen the dashboard has started, built from its Intent; the dashboard stops meanwhile. */
    protected <T extends Activity> T openStarted(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStartedActivity(dashboard);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        dashboardController.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screenController = controller;
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Back from a screen: the dashboard resumes. */
    protected void backToDashboard() {
        dashboardController.restart().resume();
    }

    protected static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.GM_map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types into the field's save dialog (the latest dialog) and presses its save button. */
    protected static void saveFieldDialog(String name, String area) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.SFD_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.SFD_area)).setText(area);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
