/*
 * Robolectric tests of the add-field screen reached from the dashboard toolbar: placing or
 * dragging a pin, pinning the device's last location fix, and the save dialog's checks on name and
 * area. Each test signs in a new user, opens the screen, acts on its map, then reads the user's
 * fields back from the test server. Location permission and the last known fix are set up on the
 * shadow LocationManager before the screen opens. One test also counts location listeners to check
 * that destroying the screen removes its own.
 */
package com.minerix.boosteragro.controllers.fields.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.fields.FieldScreensTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AddFieldActivityTest extends FieldScreensTestBase {

    /** The dashboard's add-field button, then the screen it opens. */
    private AddFieldActivity openAddField() throws Exception {
        signInNewUser("Adder");
        openDashboard();
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        dashboard.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.DM_add_field_button));
        // openStarted builds the screen from the intent the dashboard's add-field item started.
        return openStarted(AddFieldActivity.class);
    }

    @Test
    public void aPinAndTheSaveDialogAddTheFieldToTheDashboard() throws Exception {
        AddFieldActivity activity = openAddField();
        View addButton = activity.findViewById(R.id.FMA_add_button);
        // The add button is hidden until a pin is placed.
        assertEquals(View.GONE, addButton.getVisibility());

        // A map click places the pin, and the add button then appears.
        map(activity).performMapClick(new LatLng(-33.1, -61.2));
        assertEquals(1, map(activity).getMarkers().size());
        assertEquals(View.VISIBLE, addButton.getVisibility());
        addButton.performClick();
        assertTrue(latestDialog().isShowing());
        saveFieldDialog("North Paddock", "37.5");
        waitFor(activity::isFinishing);

        // The field is read back from the server, not from the screen, to check what was actually
        // stored.
        JSONObject field = post("AgroApi/fields/get", new JSONObject().put("user_id", userId))
                .getJSONArray("fields").getJSONObject(0);
        assertEquals("North Paddock", field.getString("name"));
        assertEquals(37.5, field.getDouble("area"), 0);
        assertEquals(-33.1, field.getDouble("latitude"), 1e-9);

        // Back on the dashboard, the new field shows as a card.
        dashboardController.restart().resume();
        // Restarting the dashboard reloads its field cards, so the new field can be waited for.
        waitFor(() -> texts(dashboard.findViewById(R.id.FF_pager)).contains("North Paddock"));
    }

    @Test
    public void theCurrentLocationPinsTheLastFixAndTheSaveDialogChecksTheName() throws Exception {
        // Location permission has to be granted before the screen opens for the current-location
        // item to use the fix set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-32.5);
        fix.setLongitude(-60.8);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        AddFieldActivity activity = openAddField();
        // A field named Home Field is created so that saving the same name later is rejected.
        newField("Home Field", -30, -60);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.AFM_current_location_button));
        // The current-location item moves the pin to the last known fix.
        assertEquals(new LatLng(-32.5, -60.8), map(activity).getMarkers().get(0).getPosition());
        activity.findViewById(R.id.FMA_add_button).performClick();
        Dialog saveDialog = latestDialog();

        // An empty name: the incomplete-data dialog, whose button reopens the save dialog.
        saveFieldDialog("", "10");
        assertTrue(dialogTexts().contains(context.getString(R.string.incomplete_field_data_title)));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saveDialog.isShowing());

        // A name the user already has: the server answers 526 and its dialog shows; the screen stays.
        saveFieldDialog("Home Field", "10");
        waitFor(() -> dialogTexts().contains(context.getString(R.string.existing_field_title)));
        assertFalse(activity.isFinishing());
        // The rejected name adds nothing: the user still has only the earlier Home Field.
        assertEquals(1, post("AgroApi/fields/get", new JSONObject().put("user_id", userId)).getJSONArray("fields").length());
    }

    @Test
    public void withoutAPinOrALocationFixTheirDialogsShow() throws Exception {
        // Permission is granted but no last fix is set, so the current-location item has nothing
        // to pin and shows its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddFieldActivity activity = openAddField();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.AFM_current_location_button));
        assertTrue(dialogTexts().contains(context.getString(R.string.no_current_location_obtained_title)));
        assertTrue(map(activity).getMarkers().isEmpty());

        // The add button stays hidden until a pin is set; pressed anyway, it asks for the pin.
        View addButton = activity.findViewById(R.id.FMA_add_button);
        assertEquals(View.GONE, addButton.getVisibility());
        addButton.performClick();
        assertTrue(dialogTexts().contains(context.getString(R.string.undefined_location_title)));
    }

    @Test
    public void aDraggedPinAndAnAreaWithADecimalCommaAreSavedAndLeavingStopsTheUpdates() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddFieldActivity activity = openAddField();
        map(activity).performMapClick(new LatLng(-33.1, -61.2));
        // The drag moves the pin, and the saved latitude must be the dragged one, not the clicked
        // one.
        map(activity).performMarkerDrag(map(activity).getMarkers().get(0), new LatLng(-33.4, -61.0));
        activity.findViewById(R.id.FMA_add_button).performClick();
        // "12,5" uses a decimal comma and must be stored as 12.5.
        saveFieldDialog("North Paddock", "12,5");
        waitFor(activity::isFinishing);
        JSONObject field = post("AgroApi/fields/get", new JSONObject().put("user_id", userId))
                .getJSONArray("fields").getJSONObject(0);
        assertEquals(12.5, field.getDouble("area"), 0);
        assertEquals(-33.4, field.getDouble("latitude"), 1e-9);

        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Counted with the screen still alive, so destroying it has to remove exactly one
        // listener, the screen's own.
        int listeners = shadowOf(locations).getLocationUpdateListeners().size();
        screenController.pause().stop().destroy();
        assertEquals(listeners - 1, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
