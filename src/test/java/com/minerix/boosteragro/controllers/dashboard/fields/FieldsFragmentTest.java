/*
 * Robolectric tests of the fields list on the dashboard, run against the stub server and built on
 * the dashboard test's static helpers. Each test sets up users, fields, crops and shares by direct
 * server calls, signs a user in and launches. It then waits for cards or dialogs and checks their
 * texts, the activities started and the server's state afterwards. Local helpers read a pager
 * page's text by tab title, rebuild from the server's own reply the weather text a card should
 * show, and drive a card's options menu and dialog buttons. Tests that stop SERVER restart it on
 * the same port in finally.
 */
package com.minerix.boosteragro.controllers.dashboard.fields;

import static com.minerix.boosteragro.controllers.dashboard.DashboardActivityTest.card;
import static com.minerix.boosteragro.controllers.dashboard.DashboardActivityTest.launch;
import static com.minerix.boosteragro.controllers.dashboard.DashboardActivityTest.newField;
import static com.minerix.boosteragro.controllers.dashboard.DashboardActivityTest.newUser;
import static com.minerix.boosteragro.controllers.dashboard.DashboardActivityTest.port;
import static com.minerix.boosteragro.controllers.dashboard.DashboardActivityTest.serverFields;
import static com.minerix.boosteragro.controllers.dashboard.DashboardActivityTest.settle;
import static com.minerix.boosteragro.controllers.dashboard.DashboardActivityTest.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.AppTestBase;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.controllers.fields.manager.EditFieldActivity;
import com.minerix.boosteragro.controllers.fields.share.FieldMembersActivity;
import com.minerix.boosteragro.controllers.fields.weather.FieldWeatherActivity;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.weather.EventsRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Config(qualifiers = "w400dp-h2400dp")
public class FieldsFragmentTest extends AppTestBase {

    /** The texts of the fields pager's page of that title, or null when there is no such tab. */
    private static String tab(DashboardActivity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.FF_pager);
        // The adapter null check makes the method return null until the pager is set up, so settle
        // can poll on it safely. Each page is matched by its title.
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).toString().equals(title)) {
                // Reads the texts of the view of the fragment that getItem returns for the
                // matching index.
                return texts(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView());
            }
        }
        return null;
    }

    /** The server's current weather at the field, as its card shows it. */
    private String weatherCard(String userId, JSONObject field) throws Exception {
        // Requests the current weather at the field's latitude, longitude and gmt_offset, then
        // formats it the way the card's texts read when joined by "|". For example, temperature 21
        // and workability caution give "Temperature|21°|Sprayable|" followed by the caution
        // string. Weather can change between calls, so tests accept a match with either a reading
        // taken before or one taken after.
        JSONObject location = new JSONObject().put("latitude", field.getDouble("latitude"))
                .put("longitude", field.getDouble("longitude")).put("gmtOffset", field.getInt("gmt_offset"));
        JSONObject weather = post("AgroApi/weather/current/get", new JSONObject().put("user_id", userId)
                .put("locations", new JSONArray().put(location))).getJSONArray("current_weathers").getJSONObject(0);
        String workability = weather.getString("workability");
        // Any workability other than workable or caution maps to the no string.
        return "Temperature|" + weather.getInt("temperature") + "°|Sprayable|" + context.getString(workability.equals("workable")
                ? R.string.yes_upper_case : workability.equals("caution") ? R.string.caution_upper_case : R.string.no_upper_case)
                + "|Humidity|" + weather.getInt("humidity") + "%|Wind|" + weather.getInt("wind_speed") + " km/h|Direction|"
                + weather.getString("wind_direction_point") + "|Pressure|" + weather.getInt("pressure") + " hPa|Dew point|"
                + weather.getInt("dew_point") + "°|Wind gust|" + weather.getInt("wind_gust") + " km/h|";
    }

    /** A card's menu: 0 share, 1 edit, 2 delete. */
    private static void chooseOption(DashboardActivity activity, String fieldName, int option) {
        // Opens the card's options menu, then clicks the dialog's list row at that position. A
        // null view is passed because only the position and id are given.
        card(activity.findViewById(R.id.FF_pager), fieldName).findViewById(R.id.FC_options_menu).performClick();
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, option, option);
    }

    /**
     * Clicks a button of the newest dialog, which must be an AlertDialog. The button is one of
     * DialogInterface's BUTTON_ constants.
     */
    private static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
    }

    @Test
    public void cardsShowOwnAndSharedFieldsWithTheirCurrentWeatherAndCrops() throws Exception {
        JSONObject user = newUser("Olga");
        String userId = user.getString("user_id");
        String own = newField(userId, "Granja", -33.89, -60.57);
        // A crop of 30 ha on lot "Lote A". The card is later expected to show it as "Soybean|30
        // ha|".
        post("FieldApi/crops/add", new JSONObject().put("field_id", own).put("name_id", 1).put("planting_date", 1735689600000L)
                .put("lot", new JSONObject().put("name", "Lote A").put("area", 30).put("polygon", new JSONArray())));
        JSONObject neighbour = newUser("Pablo");
        String neighbourId = neighbour.getString("user_id");
        String vecino = newField(neighbourId, "Vecino", -32.69, -62.1);
        // Vecino, shared with the user and confirmed, belongs on the Shared fields tab.
        share(neighbourId, vecino, user, 1, true);
        // An own field with another member is a shared one too.
        share(userId, newField(userId, "Sociedad", -33.75, -61.97), neighbour, 0, true);
        // Granja is taken as the first entry of the server's list. Its coordinates and gmt_offset
        // feed weatherCard.
        JSONObject granjaJson = serverFields(userId).getJSONArray("fields").getJSONObject(0);
        String before = weatherCard(userId, granjaJson);

        signIn(user);
        ActivityController<DashboardActivity> controller = launch();
        DashboardActivity activity = controller.get();
        // Waits until the tabs exist and the shared card has been laid out.
        settle(() -> tab(activity, "Own fields") != null && card(activity.findViewById(R.id.FF_pager), "Vecino") != null);
        String after = weatherCard(userId, granjaJson);
        String granja = texts(card(activity.findViewById(R.id.FF_pager), "Granja"));
        // "Updated: just now" is expected because the data was fetched during this launch.
        assertTrue(granja, granja.startsWith("Granja|Area: 42.5 ha|Options|Updated: just now|"));
        assertTrue(granja, granja.contains(before) || granja.contains(after));
        assertTrue(tab(activity, "Shared fields").contains("Vecino|Area: 42.5 ha|"));
        assertTrue(tab(activity, "Shared fields").contains("Sociedad|"));
        // Sociedad is the user's own field but has another member, so it appears only on Shared
        // fields.
        assertFalse(tab(activity, "Own fields").contains("Sociedad"));
        assertFalse(tab(activity, "Shared fields").contains("Granja"));

        // The crops show in the green index section, there once the user has opened a field's weather.
        assertFalse(granja.contains("Soybean"));
        // Opening the field's weather is the step after which the crop section shows.
        card(activity.findViewById(R.id.FF_pager), "Granja").findViewById(R.id.FC_weather_section).performClick();
        assertEquals(FieldWeatherActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        // The resume after the weather screen reloads the cards, now with the crop.
        controller.pause().resume();
        settle(() -> tab(activity, "Own fields") != null && tab(activity, "Own fields").contains("Soybean|30 ha|"));

        // A field gone and another added: a list of the same length, each card with its own field's weather.
        post("FieldApi/fields/delete", new JSONObject().put("user_id", neighbourId).put("field_id", vecino));
        newField(userId, "Norte", -24.8, -65.4);
        JSONObject norteJson = serverFields(userId).getJSONArray("fields").getJSONObject(2);
        String norteBefore = weatherCard(userId, norteJson);
        controller.pause().resume();
        settle(() -> card(activity.findViewById(R.id.FF_pager), "Norte") != null);
        String norte = texts(card(activity.findViewById(R.id.FF_pager), "Norte"));
        assertTrue(norte, norte.contains(norteBefore) || norte.contains(weatherCard(userId, norteJson)));
    }

    @Test
    public void offlineTheStoredCardsShowAndOnlyAnEmptyListTellsOfTheConnection() throws Exception {
        JSONObject user = newUser("Olivia");
        newField(user.getString("user_id"), "Guardado", -33.89, -60.57);
        JSONObject fresh = newUser("Nuevo");
        signIn(user);
        launch();
        // The online launch stores the user's fields locally. The offline launch below shows them
        // from that store.
        settle(() -> !LocalDataManager.getInstance().getFields(user.getString("user_id")).isEmpty());

        SERVER.stop();
        try {
            DashboardActivity offline = launch().get();
            settle(() -> card(offline.findViewById(R.id.FF_pager), "Guardado") != null);
            // Nuevo has never been fetched, so nothing is stored. The empty list shows the
            // add-field hint, and a connection dialog appears.
            signIn(fresh);
            DashboardActivity empty = launch().get();
            settle(() -> latestDialog() != null && latestDialog().isShowing());
            // With no fields, the add-a-field hint shows instead of the tabs.
            assertEquals(View.VISIBLE, empty.findViewById(R.id.FF_add_field_indicator_container).getVisibility());
            assertEquals(View.GONE, empty.findViewById(R.id.FF_sliding_tabs).getVisibility());
        } finally {
            SERVER.start(port());
        }
        // The requests run one after another: the stored user's failed one came back first, without a dialog.
        int connectionDialogs = 0;
        // Counts the dialogs shown in the whole test that carry the connection title. Only one is
        // expected, from the empty list.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.connection_error_title))) connectionDialogs++;
        }
        assertEquals(1, connectionDialogs);
    }

    @Test
    public void shareAndEditOpenTheirScreensAndEditNeedsAnAdmin() throws Exception {
        JSONObject user = newUser("Elsa");
        newField(user.getString("user_id"), "Propio", -33.89, -60.57);
        String neighbour = newUser("Hugo").getString("user_id");
        share(neighbour, newField(neighbour, "Ajeno", -32.69, -62.1), user, 1, true);
        signIn(user);
        DashboardActivity activity = launch().get();
        settle(() -> card(activity.findViewById(R.id.FF_pager), "Ajeno") != null);
        shadowOf(activity).clearNextStartedActivities();

        // Share opens the members screen and sets the app-wide current field to the card's field.
        chooseOption(activity, "Propio", 0);
        assertEquals(FieldMembersActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        assertEquals("Propio", BoosterAgro.getInstance().getField().getName());
        chooseOption(activity, "Propio", 1);
        assertEquals(EditFieldActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        // Ajeno is shared with permissions 1, which is not enough to edit it: nothing starts and a
        // permissions dialog shows.
        chooseOption(activity, "Ajeno", 1);
        assertNull(nextStartedActivity(activity));
        assertTrue(dialogTexts().contains("Insufficient permissions"));
    }

    @Test
    public void deletingAFieldAsksThenRemovesItOnTheServerAndFromTheList() throws Exception {
        JSONObject user = newUser("Dario");
        String userId = user.getString("user_id");
        newField(userId, "Queda", -33.89, -60.57);
        newField(userId, "Se va", -32.69, -62.1);
        signIn(user);
        DashboardActivity activity = launch().get();
        View pager = activity.findViewById(R.id.FF_pager);
        settle(() -> card(pager, "Se va") != null);
        // The first delete is tried with the server stopped. The connection dialog shows and the
        // card stays.
        SERVER.stop();
        try {
            chooseOption(activity, "Se va", 2);
            press(DialogInterface.BUTTON_POSITIVE);
            settle(() -> latestDialog().isShowing() && dialogTexts().contains(context.getString(R.string.connection_error_title)));
        } finally {
            SERVER.start(port());
        }
        assertNotNull(card(pager, "Se va"));

        chooseOption(activity, "Se va", 2);
        // The confirmation names the field in quotes.
        assertTrue(dialogTexts().contains("\"Se va\"?"));
        press(DialogInterface.BUTTON_POSITIVE);
        settle(() -> card(pager, "Se va") == null);
        assertNotNull(card(pager, "Queda"));
        // The server keeps only the field that was not deleted.
        JSONArray left = serverFields(userId).getJSONArray("fields");
        assertEquals(1, left.length());
        assertEquals("Queda", left.getJSONObject(0).getString("name"));
    }

    @Test
    public void anInvitationAcceptedJoinsTheSharedTabAndOneRejectedLeavesTheAccount() throws Exception {
        JSONObject user = newUser("Ines");
        String userId = user.getString("user_id");
        newField(userId, "Mio", -33.89, -60.57);
        String neighbour = newUser("Raul").getString("user_id");
        // Shared without a confirm call, so the share waits as an invitation that the launch
        // shows.
        share(neighbour, newField(neighbour, "Invitado", -32.69, -62.1), user, 1, false);
        signIn(user);
        DashboardActivity activity = launch().get();
        settle(() -> latestDialog() != null && dialogTexts().contains("New shared field"));
        assertTrue(dialogTexts().contains("Raul Tester shared the field \"Invitado\""));
        // Accepts the invitation, then closes the success message. The field joins Shared fields,
        // and the server lists two fields.
        press(DialogInterface.BUTTON_POSITIVE);
        settle(() -> latestDialog().isShowing() && dialogTexts().contains("You can now access the field Invitado."));
        press(DialogInterface.BUTTON_POSITIVE);
        settle(() -> tab(activity, "Shared fields") != null && tab(activity, "Shared fields").contains("Invitado"));
        assertEquals(2, serverFields(userId).getJSONArray("fields").length());

        // A second invitation, with permissions 0. A new launch shows it, and it is rejected.
        share(neighbour, newField(neighbour, "Rechazado", -32.69, -62.1), user, 0, false);
        launch();
        settle(() -> latestDialog().isShowing() && dialogTexts().contains("\"Rechazado\""));
        press(DialogInterface.BUTTON_NEGATIVE);
        // Rejecting removes it from new_shared_fields and leaves the field count at two.
        settle(() -> serverFields(userId).getJSONArray("new_shared_fields").length() == 0);
        assertEquals(2, serverFields(userId).getJSONArray("fields").length());
    }

    @Test
    public void anInvitationAcceptedWhileTheServerNeverAnswersEndsInTheConnectionDialog() throws Exception {
        JSONObject user = newUser("Ines");
        String neighbour = newUser("Raul").getString("user_id");
        share(neighbour, newField(neighbour, "Invitado", -32.69, -62.1), user, 1, false);
        signIn(user);
        launch();
        settle(() -> latestDialog() != null && dialogTexts().contains("New shared field"));
        // The requests of the start end first, then the server takes connections and never answers.
        AtomicBoolean drained = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it. Waiting on it lets the start's requests finish first.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        settle(drained::get);
        int port = port();
        SERVER.stop();
        // A plain ServerSocket on the same port, with a backlog of 50, accepts connections but
        // never reads or replies. The confirmation request therefore stays unanswered.
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            press(DialogInterface.BUTTON_POSITIVE);
            String title = context.getString(R.string.connection_error_title);
            // Allows up to 35 s of wall-clock time, alternating idle with real sleeps, until the
            // connection dialog shows. It fails with the message if the time runs out.
            long end = System.currentTimeMillis() + 35000;
            while (!(latestDialog().isShowing() && dialogTexts().contains(title))) {
                assertTrue("no outcome of the confirmation", System.currentTimeMillis() < end);
                idle(100);
                Thread.sleep(100);
            }
        } finally {
            SERVER.start(port);
        }
    }

    @Test
    public void eventsRecordsSavedOfflineAreSentWithTheNextFieldsReply() throws Exception {
        JSONObject user = newUser("Eva");
        String userId = user.getString("user_id");
        String fieldId = newField(userId, "Lluvioso", -33.89, -60.57);
        signIn(user);
        ArrayList<EventsRecord> records = new ArrayList<>();
        // One record is stored in the unsynchronized file. The launch's fields request is expected
        // to send it and clear the local copy, which the wait checks through null.
        records.add(new EventsRecord(1736683200000L, 31.5, false, true, false, "granizo"));
        LocalDataManager.getInstance().storeEventsRecords(userId, fieldId, records, LocalDataManager.UNSYNCHRONIZED_EVENTS_RECORDS_FILE);

        launch();
        settle(() -> LocalDataManager.getInstance().getEventsRecords(userId, fieldId, LocalDataManager.UNSYNCHRONIZED_EVENTS_RECORDS_FILE) == null);
        // The server then holds exactly that record, with rainfall 31.5 and other "granizo".
        JSONArray stored = post("AgroApi/records/events/get", new JSONObject().put("user_id", userId).put("field_id", fieldId))
                .getJSONArray("events_records");
        assertEquals(1, stored.length());
        assertEquals(31.5, stored.getJSONObject(0).getDouble("rainfall"), 0);
        assertEquals("granizo", stored.getJSONObject(0).getString("other"));
    }

    @Test
    public void theHelpButtonOpensWhatsAppToSupport() throws Exception {
        signIn(newUser("Ana"));
        DashboardActivity activity = launch().get();
        activity.findViewById(R.id.FF_help_button).performClick();
        Intent intent = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the link's prefix is checked: the support phone followed by a text parameter.
        assertTrue(intent.getDataString().startsWith("https://api.whatsapp.com/send?phone="
                + context.getString(R.string.phone_general_support) + "&text="));
    }
}
