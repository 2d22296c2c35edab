/*
 * Robolectric tests of the edit-field screen opened from a dashboard card's menu: changing name,
 * area and position, a name clash with another of the user's fields, a dragged pin with a
 * decimal-comma area, and the current-location item before the map is ready. chooseEdit creates
 * the field, stores a forecast for its old position in the local cache, and picks edit from the
 * card menu, so a later move can be checked to make the weather screen fetch again. The screen is
 * then built from the intent the dashboard started. Results are checked in the local cache, on the
 * test server, on the dashboard card and through location-listener counts.
 */
package com.minerix.boosteragro.controllers.fields.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.fields.FieldScreensTestBase;
import com.minerix.boosteragro.controllers.fields.weather.FieldWeatherActivity;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.weather.GroupedExtendedWeather;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class EditFieldActivityTest extends FieldScreensTestBase {

    /**
     * Set by chooseEdit and used to read the field back from the server and from the local cache.
     */
    private String fieldId;

    private EditFieldActivity openEditField() throws Exception {
        chooseEdit();
        return openStarted(EditFieldActivity.class);
    }

    /** A field with a fresh cached forecast, its card on the dashboard, and the card menu's "edit". */
    private void chooseEdit() throws Exception {
        signInNewUser("Editor");
        fieldId = newField("Alpha", -33.1, -61.2);
        // Fetches a forecast for the field's first position and stores it in the local cache, so
        // the later move leaves a stale forecast there.
        JSONObject forecast = post("AgroApi/weather/extended/grouped", new JSONObject().put("user_id", userId)
                .put("latitude", -33.1).put("longitude", -61.2).put("gmt_offset", -3));
        LocalDataManager.getInstance().storeGroupedExtendedWeather(userId, fieldId,
                new GroupedExtendedWeather(forecast.getJSONObject("grouped_extended_weather")));
        openDashboard();
        waitForCard("Alpha");
        dashboard.findViewById(R.id.FC_options_menu).performClick();
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
    }

    @Test
    public void aNewNameAreaAndPositionReachTheServerTheCardAndTheForecast() throws Exception {
        EditFieldActivity activity = openEditField();
        // The single pin opens at the field's stored position with the field name as its title.
        Marker pin = map(activity).getMarkers().get(0);
        assertEquals(new LatLng(-33.1, -61.2), pin.getPosition());
        assertEquals("Alpha", pin.getTitle());

        // A map click moves the pin to a new position.
        map(activity).performMapClick(new LatLng(-34.0, -62.0));
        activity.findViewById(R.id.FMA_add_button).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Alpha", ((EditText) dialog.findViewById(R.id.SFD_name)).getText().toString());
        // The save dialog opens prefilled with the field's current name and area.
        assertEquals("42.5", ((EditText) dialog.findViewById(R.id.SFD_area)).getText().toString());
        saveFieldDialog("Beta", "50");
        waitFor(activity::isFinishing);
        // The local cache is updated as well as the server.
        assertEquals("Beta", LocalDataManager.getInstance().getFields(userId).get(0).getName());

        JSONObject field = serverField(fieldId);
        assertEquals("Beta", field.getString("name"));
        assertEquals(50, field.getDouble("area"), 0);
        assertEquals(-34.0, field.getDouble("latitude"), 1e-9);

        backToDashboard();
        waitForCard("Beta");
        // The card shows the new area, and the old name is gone from it.
        assertTrue(texts(dashboard.findViewById(R.id.FF_pager)).contains("Area: 50 ha"));
        assertFalse(texts(dashboard.findViewById(R.id.FF_pager)).contains("Alpha"));

        // The cached forecast was for the old place: the weather screen asks for the new one.
        openFromCard(R.id.FC_weather_section, FieldWeatherActivity.class);
        // The weather screen refreshes the cached forecast until it is for the new latitude.
        waitFor(() -> LocalDataManager.getInstance().getGroupedExtendedWeather(userId, fieldId).getLatitude() == -34.0);
    }

    @Test
    public void aNameTakenByAnotherOfTheUsersFieldsShowsItsDialog() throws Exception {
        EditFieldActivity activity = openEditField();
        // Created after the editor is open, so the clash comes from the server's answer.
        newField("Gamma", -30, -60);
        activity.findViewById(R.id.FMA_add_button).performClick();
        saveFieldDialog("Gamma", "50");
        waitFor(() -> dialogTexts().contains(context.getString(R.string.existing_field_title)));
        assertFalse(activity.isFinishing());
        // The rejected save leaves the server's name unchanged.
        assertEquals("Alpha", serverField(fieldId).getString("name"));
    }

    @Test
    public void aDraggedPinAndAnAreaWithADecimalCommaAreSaved() throws Exception {
        EditFieldActivity activity = openEditField();
        map(activity).performMarkerDrag(map(activity).getMarkers().get(0), new LatLng(-34.0, -62.0));
        activity.findViewById(R.id.FMA_add_button).performClick();
        saveFieldDialog("Alpha", "12,5");
        waitFor(activity::isFinishing);
        JSONObject field = serverField(fieldId);
        assertEquals(12.5, field.getDouble("area"), 0);
        assertEquals(-34.0, field.getDouble("latitude"), 1e-9);
    }

    @Test
    public void theCurrentLocationBeforeTheMapIsReadyShowsItsDialogAndLeavingStopsTheUpdates() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chooseEdit();
        // create, start and resume without setup's postCreate and visible, so the map has not yet
        // been obtained when the location item is chosen.
        ActivityController<EditFieldActivity> controller =
                Robolectric.buildActivity(EditFieldActivity.class, nextStartedActivity(dashboard)).create().start().resume();
        // A RoboMenuItem carries only the item id, which is all the menu handler is given here.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.AFM_current_location_button));
        assertTrue(dialogTexts().contains(context.getString(R.string.no_current_location_obtained_title)));

        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int others = shadowOf(locations).getLocationUpdateListeners().size(); // the dashboard's
        // Obtaining the map lets the screen register its location listener, one more than before.
        map(controller.get());
        assertEquals(others + 1, shadowOf(locations).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        // Destroying the screen removes its listener, leaving only the dashboard's.
        assertEquals(others, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
