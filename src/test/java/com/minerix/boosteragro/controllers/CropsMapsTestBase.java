package com.minerix.boosteragro.controllers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.minerix.boosteragro.AppTestBase;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.controllers.fields.crops.FieldCropsActivity;
import com.minerix.boosteragro.controllers.launch.LauncherActivity;
import com.minerix.boosteragro.data.LocalDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** The crops, share and maps tests: a signed-in user followed from the app's start to the dashboard. */
public abstract class CropsMapsTestBase extends AppTestBase {
    protected JSONObject user;
    protected String userId, fieldId;
    /** The latest dashboard openDashboard started, to close it. */
    protected ActivityController<DashboardActivity> dashboardController;

    /** A new user with one field of their own at (-33.5, -61.5), signed in on the device. */
    protected void signInWithField(String firstName, String fieldName) throws Exception {
        user = registerUser(firstName);
        userId = user.getString("user_id");
        fieldId = addField(fieldName, -33.5, -61.5);
        signIn(user);
    }

    protected String addField(String name, double latitude, double longitude) throws Exception {
        return post("FieldApi/fields/add", new JSONObject().put("user_id", userId).put("name", name).put("area", 42.5)
                .put("latitude", latitude).put("longitude", longitude)).getJSONObject("field").getString("field_id");
    }

    /** Starts the app and follows it from the launcher's ad to the dashboard, until fields/get has answered. */
    protected DashboardActivity openDashboard() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(3000);
        dashboardController = Robolectric.buildActivity(DashboardActivity.class, nextStartedActivity(launcher)).setup();
        DashboardActivity dashboard = dashboardController.get();
        waitFor(() -> LocalDataManager.getInstance().getUserDataParam(userId + "_show_contractors_tool", context) != null);
        idle(1000);
        shadowOf(dashboard).clearNextStartedActivities(); // the fields screen asks for the location permission
        return dashboard;
    }

    /** Adds a lot of crop (a square on the field) on the server; returns the crop id. */
    protected String addCrop(String lotName, int nameId) throws Exception {
        JSONArray polygon = new JSONArray();
        for (double[] c : new double[][]{{-33.50, -61.50}, {-33.50, -61.49}, {-33.51, -61.49}, {-33.51, -61.50}}) {
            polygon.put(new JSONObject().put("latitude", c[0]).put("longitude", c[1]));
        }
        return post("FieldApi/crops/add", new JSONObject().put("field_id", fieldId).put("name_id", nameId)
                .put("planting_date", System.currentTimeMillis() - 40L * 24 * 3600 * 1000)
                .put("lot", new JSONObject().put("name", lotName).put("polygon", polygon))).getJSONObject("crop").getString("crop_id");
    }

    protected JSONArray serverCrops() throws Exception {
        return post("AgroApi/crops/get", new JSONObject().put("field_id", fieldId)).getJSONArray("crops");
    }

    /** The field card's green index section, shown once a field's weather has been opened. */
    protected ActivityController<FieldCropsActivity> openFieldCrops() {
        return Robolectric.buildActivity(FieldCropsActivity.class, nextStartedActivity(pressGreenIndexSection())).setup();
    }

    /** A tap on the field card's green index section; returns the dashboard, which starts the lots list. */
    protected DashboardActivity pressGreenIndexSection() {
        LocalDataManager.getInstance().storeUserDataParam(userId + "_card_pressed", "card_pressed", context);
        DashboardActivity dashboard = openDashboard();
        waitFor(() -> dashboard.findViewById(R.id.FC_green_index_section) != null);
        click(dashboard.findViewById(R.id.FC_green_index_section));
        return dashboard;
    }

    protected static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no card with " + text);
    }

    /** A tap on an item of the latest dialog's list. */
    protected static void chooseItem(int index) {
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, index, index);
        idle(0);
    }

    protected static void press(int whichButton) {
        ((AlertDialog) latestDialog()).getButton(whichButton).performClick();
        idle(0);
    }

    protected static void click(View view) {
        view.performClick();
        idle(0);
    }
    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
