/*
 * Robolectric tests that drive the lot-editing screen through its map and operation dialog, then
 * read the crops back from the test server and from the lots list. Each test signs in with a
 * field, opens the lots list, and starts the editor by adding a new lot or by picking edit or
 * reuse from a card's menu. The started helper builds the editor from the intent the list launched
 * and stores its map in a shared field. The save helper fills and submits the dialog. Map clicks,
 * drags, marker clicks and info-window clicks stand in for the user's gestures on the vertices.
 */
package com.minerix.boosteragro.controllers.fields.crops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.CropsMapsTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CropOperationsActivityTest extends CropsMapsTestBase {
    /**
     * Assigned by the getMapAsync callback in started, so it always holds the map of the most
     * recently started editor; tests that start a second editor read the new map from here.
     */
    private GoogleMap map;

    /** The screen the lots list has just started, with its map. */
    private CropOperationsActivity started(FieldCropsActivity crops) {
        // Builds the editor from the intent the crops screen last started, so the list's add, edit
        // or reuse choice decides which lot the editor loads.
        CropOperationsActivity activity = Robolectric.buildActivity(CropOperationsActivity.class, nextStartedActivity(crops)).setup().get();
        idle(0);
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.GM_map)).getMapAsync(m -> map = m);
        idle(0);
        return activity;
    }

    private CropOperationsActivity add(FieldCropsActivity crops) {
        // The toolbar's add-crop item is fed straight to the menu handler, which starts the editor
        // that started then picks up.
        crops.onOptionsItemSelected(((Toolbar) crops.findViewById(R.id.toolbar)).getMenu().findItem(R.id.FCM_add_crop_button));
        return started(crops);
    }

    /** Opens the operation dialog, fills what is given (null leaves it) and presses its operation button. */
    private static Dialog save(CropOperationsActivity activity, String lotName, String crop, int[] date) {
        // The operation button opens the dialog; latestDialog is read only after the click so it
        // returns that dialog and not an earlier one.
        click(activity.findViewById(R.id.CMA_operation_button));
        Dialog dialog = latestDialog();
        if (lotName != null) ((EditText) dialog.findViewById(R.id.COD_lot_name)).setText(lotName);
        if (crop != null) {
            Spinner spinner = dialog.findViewById(R.id.COD_crop_name);
            // The crop spinner fills asynchronously, so matching waits until it holds more than
            // one entry.
            waitFor(() -> spinner.getCount() > 1);
            // Selects the entry equal to the crop name; with no match the selection stays as it
            // was, and with duplicate names the last match wins.
            for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(crop)) spinner.setSelection(i);
            // Lets the selection be processed before the dialog is submitted.
            idle(100);
        }
        if (date != null) {
            click(dialog.findViewById(R.id.COD_planting_date));
            DatePickerDialog picker = (DatePickerDialog) latestDialog();
            // DatePickerDialog months are zero-based, as in Calendar, so date[1] is passed on
            // unchanged and later compared against Calendar.MONTH.
            picker.updateDate(date[0], date[1], date[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        return dialog;
    }

    @Test
    public void aLotDrawnOnTheMapIsAddedWithItsCropAndDate() throws Exception {
        signInWithField("Drawer", "San Jorge");
        ActivityController<FieldCropsActivity> cropsController = openFieldCrops();
        FieldCropsActivity crops = cropsController.get();
        CropOperationsActivity activity = add(crops);
        LatLng[] corners = {new LatLng(-33.50, -61.50), new LatLng(-33.50, -61.49), new LatLng(-33.51, -61.49), new LatLng(-33.51, -61.50)};
        // Each map click adds one vertex marker, so four clicks give the four corners of the lot.
        for (LatLng corner : corners) map.performMapClick(corner);
        // A stray fifth point, added only so the markers-actions button has something to remove: 5
        // markers before, 4 after.
        map.performMapClick(new LatLng(-33.52, -61.52));
        assertEquals(5, map.getMarkers().size());
        click(activity.findViewById(R.id.CMA_markers_actions_button));
        assertEquals(4, map.getMarkers().size());
        corners[3] = new LatLng(-33.515, -61.50);
        // Dragging the fourth marker moves that vertex, and the assertion below expects the
        // polygon to follow the drag.
        map.performMarkerDrag(map.getMarkers().get(3), corners[3]);
        // The polygon's point list repeats the first corner at its end, so four corners give five
        // points.
        assertEquals(Arrays.asList(corners[0], corners[1], corners[2], corners[3], corners[0]), map.getPolygons().get(0).getPoints());

        save(activity, "Lote Nuevo", "Maize", new int[]{2025, 9, 15});
        waitFor(activity::isFinishing);
        JSONObject crop = serverCrops().getJSONObject(0);
        assertEquals(2, crop.getInt("name_id"));
        assertEquals("Lote Nuevo", crop.getJSONObject("lot").getString("name"));
        assertEquals(-33.515, crop.getJSONObject("lot").getJSONArray("polygon").getJSONObject(3).getDouble("latitude"), 1e-9);
        // computeArea returns square metres and the server keeps hectares, so the expected area is
        // divided by 10000; the 0.1 tolerance absorbs rounding on either side.
        assertEquals(SphericalUtil.computeArea(Arrays.asList(corners)) / 10000, crop.getJSONObject("lot").getDouble("area"), 0.1);
        Calendar planted = Calendar.getInstance();
        planted.setTimeInMillis(crop.getLong("planting_date"));
        assertEquals(List.of(2025, 9, 15), List.of(planted.get(Calendar.YEAR), planted.get(Calendar.MONTH), planted.get(Calendar.DAY_OF_MONTH)));

        // Pausing and resuming the crops screen makes it reload its list so the new lot can
        // appear.
        cropsController.pause().resume();
        waitFor(() -> screen(crops).contains("Lote Nuevo") && screen(crops).contains("Maize"));
    }

    @Test
    public void anIncompleteDialogSaysSoAndReopens() throws Exception {
        signInWithField("Hasty", "El Trebol");
        CropOperationsActivity activity = add(openFieldCrops().get());
        map.performMapClick(new LatLng(-33.50, -61.50));
        map.performMapClick(new LatLng(-33.50, -61.49));
        map.performMapClick(new LatLng(-33.51, -61.49));

        // With no planting date the save is rejected: the incomplete-data message shows, its
        // button reopens the same dialog with the typed name kept, and nothing reaches the server.
        Dialog dialog = save(activity, "Lote Sin Fecha", "Soybean", null);
        assertTrue(dialogTexts().contains(activity.getString(R.string.incomplete_crop_data_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals("Lote Sin Fecha", ((EditText) dialog.findViewById(R.id.COD_lot_name)).getText().toString());
        assertEquals(0, serverCrops().length());
    }

    @Test
    public void editingALotUpdatesItAndReusingItAddsANewCropOnTheSameLot() throws Exception {
        signInWithField("Editor", "La Paz");
        // The returned crop id is what later tells the reused crop from the new one on the server.
        String oldId = addCrop("Lote Viejo", 1);
        ActivityController<FieldCropsActivity> cropsController = openFieldCrops();
        FieldCropsActivity crops = cropsController.get();
        RecyclerView list = crops.findViewById(R.id.FCA_crops_list);
        waitFor(() -> screen(crops).contains("Lote Viejo"));

        click(card(list, "Lote Viejo").findViewById(R.id.CC_options_menu));
        // Menu item 0 of a card opens the editor on that lot, which loads its four vertices and
        // one polygon.
        chooseItem(0);
        CropOperationsActivity edit = started(crops);
        assertEquals(4, map.getMarkers().size());
        assertEquals(1, map.getPolygons().size());
        save(edit, "Lote Renombrado", null, null);
        waitFor(edit::isFinishing);
        JSONArray server = serverCrops();
        assertEquals(1, server.length());
        assertEquals("Lote Renombrado", server.getJSONObject(0).getJSONObject("lot").getString("name"));
        assertEquals(4, server.getJSONObject(0).getJSONObject("lot").getJSONArray("polygon").length());

        cropsController.pause().resume();
        waitFor(() -> screen(crops).contains("Lote Renombrado"));
        click(card(list, "Lote Renombrado").findViewById(R.id.CC_options_menu));
        // Menu item 1 is reuse; it asks for confirmation first, and the positive press is what
        // starts the editor.
        chooseItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        CropOperationsActivity reuse = started(crops);
        assertEquals(4, map.getMarkers().size());
        // A null name keeps the lot's name, so only the crop and planting date change and a second
        // crop is created on the same lot.
        save(reuse, null, "Wheat", new int[]{2026, 0, 10});
        waitFor(reuse::isFinishing);
        server = serverCrops();
        assertEquals(2, server.length());
        // Server order is not relied on: if entry 0 still carries the old id, the reused crop is
        // entry 1. For example, old id at 0 gives reused = 1 and the original at 1 - 1 = 0.
        int reused = server.getJSONObject(0).getString("crop_id").equals(oldId) ? 1 : 0;
        assertEquals(3, server.getJSONObject(reused).getInt("name_id"));
        assertEquals(1, server.getJSONObject(1 - reused).getInt("name_id"));
        // Both crops must share one lot, so its name and polygon are compared as JSON text.
        for (String key : new String[]{"name", "polygon"}) {
            assertEquals(server.getJSONObject(1 - reused).getJSONObject("lot").get(key).toString(),
                    server.getJSONObject(reused).getJSONObject("lot").get(key).toString());
        }
    }

    @Test
    public void aVertexDeletedThroughItsPopupLeavesTheEditedLot() throws Exception {
        signInWithField("Trimmer", "La Punta");
        addCrop("Lote Cuadrado", 1);
        FieldCropsActivity crops = openFieldCrops().get();
        waitFor(() -> screen(crops).contains("Lote Cuadrado"));
        click(card(crops.findViewById(R.id.FCA_crops_list), "Lote Cuadrado").findViewById(R.id.CC_options_menu));
        chooseItem(0);
        CropOperationsActivity edit = started(crops);

        Marker corner = map.getMarkers().get(3);
        // Clicking a vertex opens its popup, and clicking the popup's info window removes that
        // vertex, so 4 markers become 3.
        map.performMarkerClick(corner);
        map.performInfoWindowClick(corner);
        assertEquals(3, map.getMarkers().size());
        save(edit, null, null, null);
        waitFor(edit::isFinishing);
        // Saving with no dialog changes sends the trimmed lot, so the server polygon also has
        // three points.
        assertEquals(3, serverCrops().getJSONObject(0).getJSONObject("lot").getJSONArray("polygon").length());
    }
}
