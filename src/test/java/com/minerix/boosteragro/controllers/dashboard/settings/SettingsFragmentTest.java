/*
 * Tests of the dashboard's settings tab, each run for a freshly registered user. They check that
 * the profile form loads from the server and that saving writes the changes both to the server and
 * to the local store. Other tests cycle the unit selectors and check that the field cards show
 * converted values after saving. The suggestion button opens an email chooser, the share button
 * opens a WhatsApp link to the app, and logout asks for confirmation before clearing the stored
 * user id and opening the launcher. A minimum version raised above the app's makes saving show an
 * update prompt. signInNewUser must run before openSettings, since openSettings opens the
 * dashboard with the stored userId.
 */
package com.minerix.boosteragro.controllers.dashboard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.AccountJobsTestBase;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.controllers.launch.LauncherActivity;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.User;
import com.minerix.boosteragro.models.weather.CurrentWeather;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsFragmentTest extends AccountJobsTestBase {

    /**
     * Set by signInNewUser and openSettings in each test.
     */
    private String userId;
    private DashboardActivity dashboard;

    @Test
    public void settingsShowTheUserFromTheServerAndSaveChangedNamesAndPhone() throws Exception {
        signInNewUser();
        // The server-side update happens before settings open, so the form can only show these
        // values if it loads them from the server.
        post("users/update", new JSONObject().put("user_id", userId).put("first_name", "Sarah")
                .put("last_name", "Tester").put("phone_number", "5559999"));
        openSettings();
        // Waits until the server's answer has filled the form.
        waitFor(() -> "Sarah".equals(text(R.id.UIC_name_editor)));
        assertEquals("Sarah|Tester|" + storedUser().getEmail() + "|5559999", text(R.id.UIC_name_editor) + "|"
                + text(R.id.UIC_surname_editor) + "|" + text(R.id.UIC_email_text) + "|" + text(R.id.UIC_phone_number_editor));
        // Loading the form also writes the server's values to the locally stored user.
        assertEquals("Sarah", storedUser().getFirstName());

        ((EditText) dashboard.findViewById(R.id.UIC_name_editor)).setText("Sarita");
        ((EditText) dashboard.findViewById(R.id.UIC_surname_editor)).setText("Paz");
        ((EditText) dashboard.findViewById(R.id.UIC_phone_number_editor)).setText("5550000");
        save();
        // The toast confirms the save after users/update has answered.
        assertEquals(dashboard.getString(R.string.changes_successfully_saved), ShadowToast.getTextOfLatestToast());
        JSONObject server = post("users/get", new JSONObject().put("user_id", userId)).getJSONObject("user");
        assertEquals("Sarita Paz 5550000", server.getString("first_name") + " " + server.getString("last_name") + " " + server.getString("phone_number"));
        User stored = storedUser();
        assertEquals("Sarita Paz 5550000", stored.getFirstName() + " " + stored.getLastName() + " " + stored.getPhoneNumber());
    }

    @Test
    public void changedUnitsAreStoredOnSaveAndTheFieldCardsShowThem() throws Exception {
        signInNewUser();
        String fieldId = post("FieldApi/fields/add", new JSONObject().put("user_id", userId).put("name", "Lote Sur")
                .put("city", "").put("state", "").put("area", 42.5).put("latitude", -33.5).put("longitude", -61.5))
                .getJSONObject("field").getString("field_id");
        openSettings();
        TextView temperature = dashboard.findViewById(R.id.SA_temperature_unit_selector);
        TextView speed = dashboard.findViewById(R.id.SA_speed_unit_selector);
        // The defaults are Celsius and km/h.
        assertEquals("Celsius km/h", temperature.getText() + " " + speed.getText());
        // Each click moves the selector to its next unit: temperature toggles between Celsius and
        // Fahrenheit, and speed cycles km/h, then mph, then m/s.
        temperature.performClick();
        speed.performClick();
        assertEquals("Fahrenheit mph", temperature.getText() + " " + speed.getText());
        speed.performClick();
        assertEquals("m/s", speed.getText().toString());
        save();
        // Units are stored under keys prefixed with the user id, with the temperature kept as its
        // symbol rather than its display name.
        assertEquals("°F", local().getUserDataParam(userId + "_temperature_unit", context));
        assertEquals("m/s", local().getUserDataParam(userId + "_speed_unit", context));

        dashboard.findViewById(R.id.fields).performClick();
        // Gives the fields tab time to render its cards with the stored weather.
        idle(1000);
        CurrentWeather weather = local().getCurrentWeather(userId, fieldId);
        String card = texts(dashboard.findViewById(R.id.D_fragment_container_fields));
        // Fahrenheit is computed as 9t/5 + 32. For example, a temperature of 20 shows as 68.
        assertTrue(card, card.contains("|Temperature|" + (9 * weather.getTemperature() / 5 + 32) + "°|"));
        assertTrue(card, card.contains("|Wind|" + metersPerSecond(weather.getWindSpeed()) + " m/s|"));
    }

    @Test
    public void suggestionsOpenAnEmailAndSharingOpensWhatsAppWithTheAppLink() throws Exception {
        signInNewUser();
        openSettings();
        // The suggestion button starts a chooser that wraps a SENDTO intent with a mailto address.
        dashboard.findViewById(R.id.SF_send_suggestions_button).performClick();
        Intent chooser = nextStartedActivity(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + dashboard.getString(R.string.email_german), email.getData().toString());

        // Sharing starts a VIEW intent whose link carries the app's store page as text.
        dashboard.findViewById(R.id.SF_share_application_button).performClick();
        Intent share = nextStartedActivity(dashboard);
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("http://api.whatsapp.com/send?text=https://play.google.com/store/apps/details?id=com.minerix.boosteragro",
                share.getData().toString());
    }

    @Test
    public void logOutAsksRemovesTheUserIdAndOpensTheLauncher() throws Exception {
        signInNewUser();
        openSettings();
        dashboard.findViewById(R.id.SF_logout_button).performClick();
        // Cancelling leaves the user id stored and starts nothing.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(userId, local().getUserDataParam("user_id", context));
        assertNull(shadowOf(dashboard).peekNextStartedActivity());

        dashboard.findViewById(R.id.SF_logout_button).performClick();
        Dialog ask = latestDialog();
        assertTrue(dialogTexts(ask).startsWith(dashboard.getString(R.string.logout_dialog_title) + "|" + dashboard.getString(R.string.logout_dialog_message)));
        // Confirming clears the stored user id, finishes the dashboard and starts the launcher.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertNull(local().getUserDataParam("user_id", context));
        assertTrue(dashboard.isFinishing());
        Intent intent = nextStartedActivity(dashboard);
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        // The launcher is built from that intent to check that, with no user id stored, it offers
        // sign-in and registration.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.SA_login_button).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.SA_register_button).getVisibility());
    }

    @Test
    public void anOutdatedVersionOnSaveShowsTheUpdatePromptThatOpensTheStorePage() throws Exception {
        signInNewUser();
        openSettings();
        // A one-element array lets the lambda keep the old minimum version so the finally block
        // can restore it.
        String[] minimum = new String[1];
        changeServerData(data -> {
            minimum[0] = data.getString("minimum_app_version");
            // A minimum of 9.0.0 is set above the app's version, so the version check on save
            // fails.
            data.put("minimum_app_version", "9.0.0");
        });
        try {
            dashboard.findViewById(R.id.SF_save_settings_button).performClick();
            // Saving first shows a progress dialog; the wait ends when a different dialog, the
            // prompt, is the latest.
            waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        } finally {
            changeServerData(data -> data.put("minimum_app_version", minimum[0]));
        }
        Dialog prompt = latestDialog();
        // The prompt's title, message and both buttons, each followed by the separator.
        assertEquals("Update required|" + dashboard.getString(R.string.outdated_version_message) + "|Cancel|Accept|", dialogTexts(prompt));
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStartedActivity(dashboard);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.fieldapp", store.getData().toString());
    }

    private void signInNewUser() throws Exception {
        JSONObject user = registerUser("Sara");
        userId = user.getString("user_id");
        signIn(user);
    }

    private void openSettings() {
        dashboard = openDashboard(userId);
        dashboard.findViewById(R.id.settings).performClick();
        idle(500);
    }

    /** Saves and waits for users/update to answer. */
    private void save() {
        dashboard.findViewById(R.id.SF_save_settings_button).performClick();
        // The progress dialog is the latest dialog right after the click, so it is captured before
        // it closes.
        Dialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private static LocalDataManager local() {
        return LocalDataManager.getInstance();
    }

    private User storedUser() throws Exception {
        return local().getUser(userId);
    }

    /** km/h to m/s with one decimal kept, shown without ".0". */
    private static String metersPerSecond(int kmPerHour) {
        // Multiplying by 10, flooring and dividing by 10 truncates to one decimal instead of
        // rounding. For example, 20 km/h is 5.555… m/s, which gives 55 and then 5.5.
        double value = Math.floor(kmPerHour / 3.6 * 10) / 10;
        // A whole result prints without ".0", matching how the card shows it.
        return value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(value);
    }
}
