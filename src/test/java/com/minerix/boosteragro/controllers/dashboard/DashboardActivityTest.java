/*
 * End-to-end Robolectric tests of the dashboard screen, run against a stub server, together with
 * static helpers that FieldsFragmentTest also imports. The helpers build server-side state through
 * the base class's post calls: users, fields and shares. They start the app as a signed-in user
 * would, with the launcher first and then the dashboard intent that the launcher starts. They also
 * poll the main looper until a UI condition holds. Each test signs a user in before launching.
 * Tests that stop the shared SERVER to simulate a lost connection restart it on the same port in a
 * finally block, so later requests find a server at the same address.
 */
package com.minerix.boosteragro.controllers.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.minerix.boosteragro.AppTestBase;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.fields.manager.AddFieldActivity;
import com.minerix.boosteragro.controllers.launch.LauncherActivity;
import com.minerix.boosteragro.data.LocalDataManager;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** A tall screen, so that every card of a list is laid out. */
@Config(qualifiers = "w400dp-h2400dp")
public class DashboardActivityTest extends AppTestBase {
    /**
     * Registers an account and returns the user object from the server's reply. The nanoTime
     * suffix gives each email a distinct value, so the same first name can be registered again, as
     * the invitation tests do with Ines and Raul. Callers later read its user_id and email.
     */
    public static JSONObject newUser(String name) throws Exception {
        return post("users/register", new JSONObject().put("first_name", name).put("last_name", "Tester")
                .put("email", name + System.nanoTime() + "@farm.test").put("password", "secret")).getJSONObject("user");
    }

    /** Adds a field of 42.5 ha to the user's account; returns its id. */
    public static String newField(String userId, String name, double latitude, double longitude) throws Exception {
        // Returns the field_id the server assigned, which later share, crop, confirm and delete
        // calls take. The area is fixed at 42.5, and cards are expected to show it as "Area: 42.5
        // ha".
        return post("FieldApi/fields/add", new JSONObject().put("user_id", userId).put("name", name).put("area", 42.5)
                .put("latitude", latitude).put("longitude", longitude)).getJSONObject("field").getString("field_id");
    }

    /** The owner shares the field with the user, who confirms it when accepted. */
    public static void share(String ownerId, String fieldId, JSONObject user, int permissions, boolean accepted) throws Exception {
        // The receiver is named by email rather than by id, and carries a permissions number per
        // receiver. The owner's id goes in user_id.
        post("service/fields/share", new JSONObject().put("user_id", ownerId).put("field_id", fieldId).put("receivers",
                new JSONArray().put(new JSONObject().put("email", user.getString("email")).put("permissions", permissions))));
        // Without this confirm call the share stays pending on the server. The invitation tests
        // rely on that pending state to get their "New shared field" dialog on launch.
        if (accepted) post("FieldApi/fields/confirm", new JSONObject().put("user_id", user.getString("user_id")).put("field_id", fieldId));
    }

    /**
     * Returns the whole reply rather than one array, because tests read both its fields and its
     * new_shared_fields arrays.
     */
    public static JSONObject serverFields(String userId) throws Exception {
        return post("AgroApi/fields/get", new JSONObject().put("user_id", userId));
    }

    /** The app's start with a stored user: the launcher's ad, then the dashboard it opens. */
    public static ActivityController<DashboardActivity> launch() {
        // setupActivity takes the launcher to resumed. Two seconds of main-looper time then let
        // its delayed work run, so it starts the dashboard.
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The dashboard is built from the very intent the launcher started, so it receives
        // whatever action and extras the launcher set. setup() then brings it to resumed.
        return Robolectric.buildActivity(DashboardActivity.class, nextStartedActivity(launcher)).setup();
    }

    /** Lets the clock run too (delayed posts, layout frames) until the condition holds. */
    public static void settle(Callable<Boolean> condition) {
        // Each poll first moves the main-looper clock on by 100 ms, so that delayed posts and
        // layout passes run. Only then does it evaluate the condition. waitFor does the repeating.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                return condition.call();
            } catch (Exception e) {
                // The condition is a Callable and may throw checked exceptions, while the polled
                // lambda may not. Any exception is therefore rethrown unchecked, which fails the
                // wait instead of being ignored.
                throw new RuntimeException(e);
            }
        });
    }
    /** The laid-out card of the named field, or null. */
    public static View card(View root, String fieldName) {
        // A RecyclerView is scanned only one level deep, over the children it has laid out, so a
        // card scrolled out of layout is not found. That is why the class asks for a tall screen.
        // Each child is expected to hold an FC_field_name TextView.
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                View card = ((RecyclerView) root).getChildAt(i);
                if (((TextView) card.findViewById(R.id.FC_field_name)).getText().toString().equals(fieldName)) return card;
            }
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            // Only visible groups are descended into. A gone or invisible container hides all its
            // cards, so a card on a hidden tab or section counts as absent.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), fieldName);
                if (found != null) return found;
            }
        }
        // Null both when no card has the name and when root is a plain, non-group view.
        return null;
    }

    public static int port() throws Exception {
        // The tests that stop the server take this port and restart on it, so a restarted or
        // replacement stub answers at the same address.
        return new URL(SERVER.url()).getPort();
    }

    /** The screens of the ad trackings the server holds for the user (it has no endpoint that lists them). */
    private static List<String> trackedScreens(StubServer server, String userId) throws Exception {
        // The stub has no endpoint that lists trackings, so this reads its private api object and
        // that object's trackings list by reflection. Each entry is a JSONObject with user_id and
        // screen. Duplicates are kept, so a screen tracked twice appears twice, which the resend
        // test counts.
        java.lang.reflect.Field field = StubServer.class.getDeclaredField("api");
        field.setAccessible(true);
        Object state = field.get(server);
        field = state.getClass().getDeclaredField("trackings");
        field.setAccessible(true);
        List<String> screens = new ArrayList<>();
        // Iterates while holding the state object's lock, so the read does not overlap code that
        // synchronizes on the same object.
        synchronized (state) {
            for (Object tracking : (List<?>) field.get(state)) {
                if (((JSONObject) tracking).getString("user_id").equals(userId)) screens.add(((JSONObject) tracking).getString("screen"));
            }
        }
        return screens;
    }

    private static MenuItem action(DashboardActivity activity, int id) {
        // Toolbar actions are looked up in the toolbar's menu. findItem returns null when the id
        // is not in that menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void theBottomBarSwitchesSectionsAndBackReturnsToFields() throws Exception {
        signIn(newUser("Bea"));
        DashboardActivity activity = launch().get();
        int[] sections = {R.id.D_fragment_container_fields, R.id.D_fragment_container_market,
                R.id.D_fragment_container_maps, R.id.D_fragment_container_settings};
        int[] items = {R.id.fields, R.id.market, R.id.maps, R.id.settings};
        // The bar's items are later clicked as views found by id, so this waits until those item
        // views exist.
        settle(() -> activity.findViewById(R.id.market) != null);
        // The unselected sections' labels read on the bar: a light bar under dark labels.
        BottomNavigationView bar = activity.findViewById(R.id.D_navigation_bar);
        // The bar's colour is read from the fill of its MaterialShapeDrawable background.
        int barColor = ((MaterialShapeDrawable) bar.getBackground()).getFillColor().getDefaultColor();
        TextView label = activity.findViewById(R.id.market).findViewById(com.google.android.material.R.id.smallLabel);
        // The label colour is composited over the bar colour, so a translucent text colour is
        // judged as it actually appears. The luminance gap must exceed 0.5 on the 0 to 1 scale.
        int labelColor = ColorUtils.compositeColors(label.getCurrentTextColor(), barColor);
        assertTrue(Color.luminance(barColor) - Color.luminance(labelColor) > 0.5);
        // Starts at 1 because index 0 is the fields section, the one that back returns to.
        for (int i = 1; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            // The 300 ms let the posted work of the section switch run before the visibilities are
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            for (int section : sections) {
                assertEquals(section == sections[i] ? View.VISIBLE : View.GONE, activity.findViewById(section).getVisibility());
            }
            // On any section other than fields, back switches to fields and reselects its bar item
            // instead of leaving the activity.
            activity.onBackPressed();
            assertEquals(View.VISIBLE, activity.findViewById(sections[0]).getVisibility());
            assertEquals(View.GONE, activity.findViewById(sections[i]).getVisibility());
            assertEquals(R.id.fields, bar.getSelectedItemId());
            assertFalse(activity.isFinishing());
        }
        // From fields, back is not intercepted, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withMoreThanFourFieldsTheSearchFiltersTheCardsByNameAsTheUserTypes() throws Exception {
        JSONObject user = newUser("Sara");
        String userId = user.getString("user_id");
        // Four fields in total. The test expects the search action to stay hidden at this count.
        for (String name : new String[]{"Sol", "Soledad", "Luna", "Marte"}) newField(userId, name, -33.89, -60.57);
        signIn(user);
        ActivityController<DashboardActivity> controller = launch();
        DashboardActivity activity = controller.get();
        View pager = activity.findViewById(R.id.FF_pager);
        // Waits for the list to fill before checking that the search action is hidden.
        settle(() -> card(pager, "Marte") != null);
        assertFalse(action(activity, R.id.DM_search_button).isVisible());

        newField(userId, "Consuelo", -32.69, -62.1);
        // Pause and resume is expected to reload the fields, so the fifth field appears and the
        // search action shows with it.
        controller.pause().resume();
        settle(() -> card(pager, "Consuelo") != null && action(activity, R.id.DM_search_button).isVisible());
        action(activity, R.id.DM_search_button).getActionView().performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.DA_toolbar_container).getVisibility());
        EditText input = activity.findViewById(R.id.DM_search_input);
        // Trace: "s" matches regardless of case and anywhere in a name. Sol, Soledad and Consuelo
        // stay, while Luna and Marte, which have no s, drop.
        input.setText("s");
        settle(() -> card(pager, "Luna") == null);
        assertNotNull(card(pager, "Consuelo"));
        // "sol" keeps Sol and Soledad. Consuelo contains an s but not "sol", so it drops.
        input.setText("sol");
        settle(() -> card(pager, "Consuelo") == null);
        assertNotNull(card(pager, "Sol"));
        assertNotNull(card(pager, "Soledad"));
        assertNull(card(pager, "Marte"));

        ViewGroup panel = activity.findViewById(R.id.DM_search_panel);
        // The panel's second child closes the search. Closing clears the filter, so every card
        // returns, the panel goes and the toolbar container shows again.
        panel.getChildAt(1).performClick();
        settle(() -> card(pager, "Marte") != null && card(pager, "Luna") != null && card(pager, "Consuelo") != null);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.DA_toolbar_container).getVisibility());
    }

    @Test
    public void theAddFieldButtonOpensAddFieldOrTellsThereIsNoConnection() throws Exception {
        signIn(newUser("Alba"));
        DashboardActivity activity = launch().get();
        // Clears the intents started during launch, so nextStartedActivity returns only the one
        // the click starts.
        shadowOf(activity).clearNextStartedActivities();
        action(activity, R.id.DM_add_field_button).getActionView().performClick();
        assertEquals(AddFieldActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());

        // With no active network the same click starts nothing and shows the connection-error
        // dialog instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        action(activity, R.id.DM_add_field_button).getActionView().performClick();
        assertNull(nextStartedActivity(activity));
        assertTrue(dialogTexts().contains(context.getString(R.string.connection_error_title)));
    }

    @Test
    public void theMarketTabFollowsTheContractorsFlagAndItsInfoPopupOffersContacts() throws Exception {
        signIn(newUser("Mora"));
        BottomNavigationView bar = launch().get().findViewById(R.id.D_navigation_bar);
        // The first launch takes the contractors flag from the server's reply. The tab's title
        // becomes Contractors only once that reply has been handled, hence the wait.
        settle(() -> bar.getMenu().findItem(R.id.market) != null && bar.getMenu().findItem(R.id.market).getTitle().equals("Contractors"));

        // The next start reads the stored flag and setup: the tab is there at once, with its new-feature label.
        DashboardActivity activity = launch().get();
        // A fresh dashboard instance from a second launch. Its checks run without any wait.
        BottomNavigationView secondBar = activity.findViewById(R.id.D_navigation_bar);
        assertEquals("Contractors", secondBar.getMenu().findItem(R.id.market).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.D_orders_new_promotion_label).getVisibility());
        activity.findViewById(R.id.market).performClick();
        // Opening the tab hides the new-feature label as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.D_orders_new_promotion_label).getVisibility());

        shadowOf(activity).clearNextStartedActivities();
        action(activity, R.id.DM_info_button).getActionView().performClick();
        // dialogTexts joins a dialog's texts with "|", here the title and then the message. It is
        // also passed as the assertion message, so a failure shows what the dialog held.
        assertTrue(dialogTexts(), dialogTexts().contains("How does it work?|Choose a labor and an agent will contact you."));
        View popup = latestDialog().getWindow().getDecorView();
        popup.findViewById(R.id.HID_whatsapp).performClick();
        String phone = context.getString(R.string.phone_market);
        // The WhatsApp link must carry the market phone as its first parameter, followed by more
        // parameters after "&".
        assertTrue(nextStartedActivity(activity).getDataString().startsWith("https://api.whatsapp.com/send?phone=" + phone + "&"));
        popup.findViewById(R.id.HID_call).performClick();
        Intent call = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
        popup.findViewById(R.id.HID_email).performClick();
        // The email button's intent wraps the mailto intent in EXTRA_INTENT, so the inner intent
        // is the one checked.
        Intent email = nextStartedActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + context.getString(R.string.email_orders), email.getDataString());
    }

    @Test
    public void withoutTheContractorsToolTheMarketTabGoes() throws Exception {
        // Bruno, of the server's data, has show_contractors_tool false; the stored flag says otherwise.
        signIn(post("users/get", new JSONObject().put("user_id", "1002")).getJSONObject("user"));
        // The stored flag is keyed by the user id. It is set to true here, so the menu losing its
        // item shows that the server's false overrides the stored value.
        LocalDataManager.getInstance().storeUserDataParam("1002_show_contractors_tool", "true", context);
        BottomNavigationView bar = launch().get().findViewById(R.id.D_navigation_bar);
        settle(() -> bar.getMenu().findItem(R.id.market) == null);
        // Removing the market item leaves three items in the menu.
        assertEquals(3, bar.getMenu().size());
    }

    @Test
    public void aNotificationUrlOpensItsPageOnceWhenTheDashboardResumes() throws Exception {
        JSONObject user = newUser("Tina");
        signIn(user);
        ActivityController<DashboardActivity> controller = launch();
        shadowOf(controller.get()).clearNextStartedActivities();
        // The {user_id} placeholder in the notification URL is expected to be replaced by the
        // signed-in user's id.
        OneSignal.openNotification(new JSONObject().put("url", "https://news.example/read?user={user_id}"));
        controller.pause().resume();
        Intent page = nextStartedActivity(controller.get());
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://news.example/read?user=" + user.getString("user_id"), page.getDataString());
        // A second resume starts nothing, because the URL is consumed by its first opening.
        controller.pause().resume();
        assertNull(nextStartedActivity(controller.get()));
    }

    @Test
    public void theMapsHeaderAdShowsOnMapsIsTrackedOpensItsPageAndFailedTrackingsAreResent() throws Exception {
        JSONObject user = newUser("Ada");
        String userId = user.getString("user_id");
        signIn(user);
        // This first launch fetches and stores the ads. The wait holds until the header ad is
        // stored with two image URLs, and the second launch below uses it.
        launch();
        settle(() -> LocalDataManager.getInstance().getAdvertisement("rainfall_map_header").getImageUrls().size() == 2);

        ActivityController<DashboardActivity> controller = launch();
        DashboardActivity activity = controller.get();
        // The AdMob banner keeps its 50 dp, the cards their place; the interstitial's failure stops nothing.
        View banner = ((ViewGroup) activity.findViewById(R.id.FF_ad_mob_banner_container)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        // The banner's height in pixels is 50 dp times the display density, rounded. For example,
        // a density of 2.0 gives 100.
        assertEquals(Math.round(50 * context.getResources().getDisplayMetrics().density), banner.getHeight());
        assertTrue(activity.findViewById(R.id.FF_pager).getHeight() > 0);

        View ad = activity.findViewById(R.id.DA_top_corner_ad_container);
        // The ad container gains its click listener once the ad is bound, so the test waits for it
        // before clicking.
        settle(ad::hasOnClickListeners);
        activity.findViewById(R.id.maps).performClick();
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Showing the maps section sends a tracking for the header ad's screen.
        settle(() -> trackedScreens(SERVER, userId).contains("rainfall_map_header"));
        shadowOf(activity).clearNextStartedActivities();
        ad.performClick();
        assertEquals("https://sponsor.example/rain", nextStartedActivity(activity).getDataString());

        // With the server down, leaving maps and returning shows the ad again. Its tracking fails
        // and is kept as one pending item.
        SERVER.stop();
        try {
            activity.findViewById(R.id.fields).performClick();
            activity.findViewById(R.id.maps).performClick();
            settle(() -> LocalDataManager.getInstance().getAdvertisingPendingTrackings().size() == 1);
        } finally {
            SERVER.start(port());
        }
        // Resuming with the server back resends the pending tracking and empties the queue. The
        // server then holds two trackings for the screen: the first one and the resent one.
        controller.pause().resume();
        settle(() -> LocalDataManager.getInstance().getAdvertisingPendingTrackings().isEmpty());
        assertEquals(2, Collections.frequency(trackedScreens(SERVER, userId), "rainfall_map_header"));
    }

    @Test
    public void aHeaderAdWithoutPageOpensTheSponsorPopup() throws Exception {
        // Builds a copy of the stub's data in which the header ad has an empty redirect_url, and
        // adds a popup ad under the screen rainfall_map_header_popup.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        JSONArray ads = data.getJSONArray("advertisements");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString("screen").equals("rainfall_map_header")) ads.getJSONObject(i).put("redirect_url", "");
        }
        ads.put(new JSONObject().put("screen", "rainfall_map_header_popup").put("images", new JSONArray().put("ad-popup-1"))
                .put("redirect_url", "").put("updated_at", 1735689600000L));
        StubServer sponsor = new StubServer(data.toString());
        // SERVER must stop first, so that the replacement stub can bind the same port.
        SERVER.stop();
        sponsor.start(port());
        try {
            JSONObject user = newUser("Iris");
            signIn(user);
            // The ads are fetched across launches. Each wait holds until that launch has stored
            // the header ad and then the popup ad.
            launch();
            settle(() -> LocalDataManager.getInstance().getAdvertisement("rainfall_map_header").getImageUrls().size() == 2);
            launch();
            settle(() -> LocalDataManager.getInstance().getAdvertisement("rainfall_map_header_popup").getImageUrls().size() == 1);

            DashboardActivity activity = launch().get();
            activity.findViewById(R.id.maps).performClick();
            View ad = activity.findViewById(R.id.DA_top_corner_ad_container);
            settle(ad::hasOnClickListeners);
            shadowOf(activity).clearNextStartedActivities();
            ad.performClick();
            // With an empty redirect URL the click starts nothing and shows the sponsor popup
            // instead. The popup's own screen is then tracked.
            assertNull(nextStartedActivity(activity));
            assertTrue(dialogTexts().contains(context.getString(R.string.crops_sponsor)));
            settle(() -> trackedScreens(sponsor, user.getString("user_id")).contains("rainfall_map_header_popup"));
        } finally {
            // The replacement stub stops before SERVER restarts, since both use the same port.
            sponsor.stop();
            SERVER.start(port());
        }
    }
}
