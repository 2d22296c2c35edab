package com.minerix.boosteragro.controllers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.minerix.boosteragro.AppTestBase;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.fields.crops.FieldCropsActivity;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.controllers.launch.LauncherActivity;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.webservices.WebServicesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The crops, share and maps tests: a signed-in user followed from the app's start to the dashboard. */
public abstract class CropsMapsTestBase extends AppTestBase {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    protected JSONObject user;
    protected String userId;
    protected String fieldId;

    /** A request to the stand-in server with the app's Authorization header, which the server requires. */
    protected static JSONObject call(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Basic " + WebServicesManager.AUTH);
        body.put("source", "mobile").put("app_version", "2.4.2");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString(StandardCharsets.UTF_8));
        }
    }

    /** Registers a new user on the server. */
    protected static JSONObject newUser(String firstName) throws Exception {
        JSONObject body = new JSONObject().put("first_name", firstName).put("last_name", "Tester")
                .put("email", firstName.toLowerCase() + COUNTER.incrementAndGet() + "@cropsmaps.test")
                .put("phone_number", "5551234").put("password", "secret");
        return call("users/register", body).getJSONObject("user");
    }

    /** A new user with one field of their own, signed in on the device. */
    protected void signInWithField(String firstName, String fieldName) throws Exception {
        user = newUser(firstName);
        userId = user.getString("user_id");
        JSONObject body = new JSONObject().put("user_id", userId).put("name", fieldName).put("city", "")
                .put("state", "").put("area", 42.5).put("latitude", -33.5).put("longitude", -61.5);
        fieldId = call("FieldApi/fields/add", body).getJSONObject("field").getString("field_id");
        signIn(user);
    }

    /** Starts the app and follows it from the launcher's ad to the dashboard, until fields/get has answered. */
    protected DashboardActivity openDashboard() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(3000);
        Intent intent = nextStartedActivity(launcher);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        waitFor(() -> LocalDataManager.getInstance().getUserDataParam(userId + "_show_contractors_tool", context) != null);
        idle(1000);
        // The fields screen asks for the location permission as it opens.
        shadowOf(dashboard).clearNextStartedActivities();
        return dashboard;
    }

    /** Adds a lot of crop to the user's field on the server: a square near the field; returns the crop id. */
    protected String addCrop(String lotName, int nameId) throws Exception {
        JSONArray polygon = new JSONArray();
        double[][] corners = {{-33.50, -61.50}, {-33.50, -61.49}, {-33.51, -61.49}, {-33.51, -61.50}};
        for (double[] c : corners) polygon.put(new JSONObject().put("latitude", c[0]).put("longitude", c[1]));
        JSONObject body = new JSONObject().put("field_id", fieldId).put("name_id", nameId)
                .put("planting_date", System.currentTimeMillis() - 40L * 24 * 3600 * 1000)
                .put("lot", new JSONObject().put("name", lotName).put("area", 0).put("polygon", polygon));
        return call("FieldApi/crops/add", body).getJSONObject("crop").getString("crop_id");
    }

    /** The field's crops as the server holds them. */
    protected JSONArray serverCrops() throws Exception {
        return call("AgroApi/crops/get", new JSONObject().put("field_id", fieldId)).getJSONArray("crops");
    }

    /** From the dashboard, the field card's green index section (shown once a field's weather was opened). */
    protected ActivityController<FieldCropsActivity> openFieldCrops() {
        LocalDataManager.getInstance().storeUserDataParam(userId + "_card_pressed", "card_pressed", context);
        DashboardActivity dashboard = openDashboard();
        click(dashboard.findViewById(R.id.FC_green_index_section));
        return Robolectric.buildActivity(FieldCropsActivity.class, nextStartedActivity(dashboard)).setup();
    }

    /** The list's card that shows the text. */
    protected static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no card with " + text);
    }

    /** A tap on the item of the latest dialog's list. */
    protected static void chooseItem(int index) {
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a button of the latest dialog. */
    protected static void press(int whichButton) {
        ((AlertDialog) latestDialog()).getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for the app's posted delays. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String dialogTexts() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    protected static String screen(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
