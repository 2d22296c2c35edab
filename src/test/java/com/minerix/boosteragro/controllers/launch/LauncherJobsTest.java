/*
 * Drives LauncherActivity with Robolectric through its splash ad, login, registration, terms and
 * forgot-password paths, against the server and local store that AccountJobsTestBase provides.
 * Each test sets the launcher field first, since the private helpers click its buttons and fill
 * the form dialog that opens. submitLogin and submitRegister return that form, so that
 * assertReopens or assertStaysClosed can check whether closing the message dialog brings the form
 * back. Input errors are read straight from latestDialog, while server errors go through answer,
 * which waits until the progress dialog has been replaced.
 */
package com.minerix.boosteragro.controllers.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.AccountJobsTestBase;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.data.LocalDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LauncherJobsTest extends AccountJobsTestBase {

    /**
     * Holds the activity of the test's latest setupActivity call; submitLogin, submitRegister and
     * both assert helpers read it.
     */
    private LauncherActivity launcher;

    @Test
    public void theStoredSplashAdShowsIsTrackedOpensItsLinkAndLeadsToTheDashboard() throws Exception {
        JSONObject user = registerUser("Lia");
        signIn(user);
        // Puts a redirect URL on the first advertisement, which splashAd has checked is the splash
        // one; the finally block puts back an empty URL even if the first start fails.
        changeServerData(data -> splashAd(data).put("redirect_url", "https://sponsor.example/splash"));
        try {
            // A start downloads the splash ad and stores it for the next start.
            LauncherActivity first = Robolectric.setupActivity(LauncherActivity.class);
            // The splash ad counts as stored once the local store holds at least one image URL for
            // it.
            waitFor(() -> local().getAdvertisement("splash").getImageUrls().size() > 0);
            // Lets two seconds pass before checking that the first start moved on to the
            // dashboard.
            idle(2000);
            assertStarted(first, DashboardActivity.class);
        } finally {
            changeServerData(data -> splashAd(data).put("redirect_url", ""));
        }
        // Counts the tracking records before the second start, so the new one is found at this
        // index; with 3 records already there, it is record 3.
        int trackings = serverRecords("trackings").size();

        launcher = Robolectric.setupActivity(LauncherActivity.class);
        ImageView ad = launcher.findViewById(R.id.SA_ad_container);
        // The ad is shown once the ImageView holds a bitmap drawable from the stored image.
        waitFor(() -> ad.getDrawable() instanceof BitmapDrawable);
        waitFor(() -> serverRecords("trackings").size() > trackings);
        JSONObject tracking = serverRecords("trackings").get(trackings);
        // Joins user id and screen into one string, e.g. the user's id followed by " splash", so
        // that one assertEquals checks both.
        assertEquals(user.getString("user_id") + " splash", tracking.getString("user_id") + " " + tracking.getString("screen"));
        ad.performClick();
        // Tapping the ad opens the redirect URL set above in a custom tab.
        assertCustomTab(nextStartedActivity(launcher), "https://sponsor.example/splash");
        idle(2000);
        assertStarted(launcher, DashboardActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void loginStoresTheUserAndOpensTheDashboard() throws Exception {
        JSONObject user = registerUser("Leo");
        launcher = Robolectric.setupActivity(LauncherActivity.class);
        submitLogin(user.getString("email"), "secret");
        // Login waits on the server, so the test waits for the launcher to finish before checking
        // what it started.
        waitFor(() -> launcher.isFinishing());
        assertStarted(launcher, DashboardActivity.class);
        String userId = local().getUserDataParam("user_id", context);
        assertEquals(user.getString("user_id"), userId);
        assertEquals(user.getString("email"), local().getUser(userId).getEmail());
    }

    @Test
    public void loginInputErrorsShowTheirDialogAndReopenTheForm() {
        launcher = Robolectric.setupActivity(LauncherActivity.class);
        // An empty password and an address without "@" are both rejected before any server call,
        // so the latest dialog is already the message dialog.
        assertReopens(submitLogin("ana@example.com", ""), latestDialog(), R.string.incomplete_login_message);
        assertReopens(submitLogin("ana.example.com", "secret1"), latestDialog(), R.string.incorrect_email_format_message);
        assertNull(local().getUserDataParam("user_id", context));
    }

    @Test
    public void loginServerErrorsShowTheirDialogs() throws Exception {
        launcher = Robolectric.setupActivity(LauncherActivity.class);
        // A wrong password reopens the form, whereas the subscription and connection errors leave
        // it closed.
        assertReopens(submitLogin("ana@example.com", "wrong"), answer(), R.string.incorrect_credentials_message);
        assertStaysClosed(submitLogin("carla@example.com", "secret3"), answer(), R.string.subscription_required_message);
        withServerStopped(() -> assertStaysClosed(submitLogin("ana@example.com", "secret1"), answer(), R.string.connection_error_message));
        assertNull(local().getUserDataParam("user_id", context));
        // None of the failed logins may store a user or start another activity.
        assertNull(nextStartedActivity(launcher));
    }

    @Test
    public void registerStoresTheUserToastsAndOpensTheDashboard() throws Exception {
        launcher = Robolectric.setupActivity(LauncherActivity.class);
        submitRegister("Rita", "Paz", "rita.paz@account.test");
        waitFor(() -> launcher.isFinishing());
        // A successful registration reports itself with a toast before the dashboard opens.
        assertEquals(launcher.getString(R.string.successfully_registration_title), ShadowToast.getTextOfLatestToast());
        assertStarted(launcher, DashboardActivity.class);
        String userId = local().getUserDataParam("user_id", context);
        assertEquals("Rita Paz", local().getUser(userId).getFirstName() + " " + local().getUser(userId).getLastName());
        // Logging in with pass1, the password submitRegister types, shows that the server holds
        // the new account under the same user id.
        JSONObject login = post("users/login", new JSONObject().put("email", "rita.paz@account.test").put("password", "pass1"));
        assertEquals(userId, login.getJSONObject("user").getString("user_id"));
    }

    @Test
    public void registerErrorsShowTheirDialogs() throws Exception {
        launcher = Robolectric.setupActivity(LauncherActivity.class);
        assertReopens(submitRegister("Rita", "", "rita@account.test"), latestDialog(), R.string.incomplete_registration_message);
        assertReopens(submitRegister("Rita", "Paz", "rita@account"), latestDialog(), R.string.incorrect_email_format_message);
        assertStaysClosed(submitRegister("Ana", "Gómez", "ana@example.com"), answer(), R.string.existent_user_message);
        assertNull(local().getUserDataParam("user_id", context));
    }

    @Test
    public void theTermsTextOpensTheTermsPage() {
        launcher = Robolectric.setupActivity(LauncherActivity.class);
        launcher.findViewById(R.id.SA_register_button).performClick();
        // The terms text lives in the registration form, so the form is opened first.
        latestDialog().findViewById(R.id.RF_terms_and_conditions).performClick();
        assertCustomTab(nextStartedActivity(launcher), "http://terms.farmapp.example");
    }

    @Test
    public void forgotPasswordOpensWhatsAppToSupport() {
        launcher = Robolectric.setupActivity(LauncherActivity.class);
        launcher.findViewById(R.id.SA_forgot_password_text).performClick();
        Intent intent = nextStartedActivity(launcher);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected URL is the support phone and message resources appended as they are, with
        // no encoding.
        assertEquals("https://api.whatsapp.com/send?phone=" + launcher.getString(R.string.phone_general_support)
                + "&text=" + launcher.getString(R.string.admin_message_lost_password), intent.getData().toString());
    }

    private Dialog submitLogin(String email, String password) {
        launcher.findViewById(R.id.SA_login_button).performClick();
        Dialog form = latestDialog();
        ((EditText) form.findViewById(R.id.LF_email_editor)).setText(email);
        ((EditText) form.findViewById(R.id.LF_password_editor)).setText(password);
        // The positive button submits the form; what follows depends on the input and the server.
        press(form, DialogInterface.BUTTON_POSITIVE);
        return form;
    }

    /** Registers with the phone 5550001 and the password pass1. */
    private Dialog submitRegister(String firstName, String lastName, String email) {
        launcher.findViewById(R.id.SA_register_button).performClick();
        Dialog form = latestDialog();
        ((EditText) form.findViewById(R.id.RF_first_name_editor)).setText(firstName);
        ((EditText) form.findViewById(R.id.RF_last_name_editor)).setText(lastName);
        ((EditText) form.findViewById(R.id.RF_email_editor)).setText(email);
        ((EditText) form.findViewById(R.id.RF_phone_number_editor)).setText("5550001");
        ((EditText) form.findViewById(R.id.RF_password_editor)).setText("pass1");
        press(form, DialogInterface.BUTTON_POSITIVE);
        return form;
    }

    /** The dialog that follows the progress dialog once the server has answered. */
    private static Dialog answer() {
        // While the request runs a ProgressDialog is the latest dialog; the answer is whatever
        // dialog replaces it.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog));
        return latestDialog();
    }

    /** The dialog tells its message, and closing it brings the form back. */
    private void assertReopens(Dialog form, Dialog dialog, int messageId) {
        // The form is hidden while its message dialog is shown.
        assertFalse(form.isShowing());
        assertTrue(dialogTexts(dialog).contains(launcher.getString(messageId)));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isShowing());
        // Closes the reopened form so it is not left open when the next submission opens its own
        // form.
        form.dismiss();
    }

    private void assertStaysClosed(Dialog form, Dialog dialog, int messageId) {
        assertTrue(dialogTexts(dialog).contains(launcher.getString(messageId)));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Unlike assertReopens, the form must still be hidden after the message dialog is closed.
        assertFalse(form.isShowing());
    }

    private static JSONObject splashAd(JSONObject data) throws Exception {
        // Fails here if the first advertisement is not the splash one, rather than letting the
        // test change a different ad.
        JSONObject ad = data.getJSONArray("advertisements").getJSONObject(0);
        assertEquals("splash", ad.getString("screen"));
        return ad;
    }

    private static LocalDataManager local() {
        return LocalDataManager.getInstance();
    }
}
