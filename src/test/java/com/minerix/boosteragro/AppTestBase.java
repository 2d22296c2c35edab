package com.minerix.boosteragro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.User;
import com.minerix.boosteragro.webservices.WebServicesManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test as a fresh start of the app against the stand-in server, which is started once
 * on a free port; the app reaches it through the boosteragro.server.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer SERVER;
    private static final int PORT;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    static {
        try {
            SERVER = StubServer.fromDataFile();
            PORT = SERVER.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("boosteragro.server.url", SERVER.url());
    }

    protected Context context;

    /** A new process per test: the app's singletons start empty, as they would. */
    @Before
    public void freshProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        String[] singletons = {"data.LocalDataManager:instance", "data.UserPlanManager:instance",
                "data.FirebaseTracker:mInstance", "data.LocalSharedPreferencesManager:instance",
                "utils.AdvertisingManager:instance", "utils.view.ResourcesManager:mInstance",
                "utils.UnitsConverter:instance", "controllers.updates.UpdateManager:instance"};
        for (String singleton : singletons) {
            String[] parts = singleton.split(":");
            java.lang.reflect.Field field = Class.forName("com.minerix.boosteragro." + parts[0])
                    .getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // ButterKnife turns its clicks back on from a main-looper task that a test's end can drop.
        java.lang.reflect.Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener")
                .getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
    }

    /** Restarts the server on the same port from other data, for the app's fixed address. */
    protected static void restartServer(String dataJson) throws Exception {
        SERVER.stop();
        SERVER = new StubServer(dataJson);
        SERVER.start(PORT);
    }

    /** Idles the main looper until the condition holds, while the services work on their threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper's clock run, for the app's delayed posts. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts the latest dialog shows: title, message, buttons. */
    protected static String dialogTexts() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /** Sends a request to the stand-in server as the app's services do. */
    protected static JSONObject post(String path, JSONObject body) throws Exception {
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

    /** Registers a new user on the server; returns its "user" object. */
    protected static JSONObject registerUser(String firstName) throws Exception {
        String email = firstName.toLowerCase() + COUNTER.incrementAndGet() + "@farm.test";
        JSONObject body = new JSONObject().put("first_name", firstName).put("last_name", "Tester")
                .put("email", email).put("phone_number", "5551234").put("password", "secret");
        JSONObject response = post("users/register", body);
        return response.getJSONObject("user");
    }

    /** Stores the user as a finished log-in does, so the next start takes the signed-in branch. */
    protected User signIn(JSONObject userJson) throws Exception {
        User user = new User(userJson);
        LocalDataManager.getInstance().storeUserDataParam("user_id", user.getId(), context);
        LocalDataManager.getInstance().storeUser(user);
        return user;
    }

    /** Adds a field to the user's account on the server; returns the field name. */
    protected static String addField(String userId, String name, double latitude, double longitude) throws Exception {
        JSONObject body = new JSONObject().put("user_id", userId).put("name", name).put("city", "")
                .put("state", "").put("area", 42.5).put("latitude", latitude).put("longitude", longitude);
        post("FieldApi/fields/add", body);
        return name;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible TextViews below a view, in order, joined by '|'. */
    protected static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collectTexts(view, builder);
        return builder.toString();
    }

    private static void collectTexts(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) builder.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }

    protected static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
