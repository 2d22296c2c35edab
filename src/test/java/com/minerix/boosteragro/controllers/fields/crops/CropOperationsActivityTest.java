package com.minerix.boosteragro.controllers.fields.crops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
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

public class CropOperationsActivityTest extends CropsMapsTestBase {

    private static GoogleMap map(CropOperationsActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.GM_map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static CropOperationsActivity start(FieldCropsActivity crops) {
        CropOperationsActivity activity = Robolectric.buildActivity(CropOperationsActivity.class, nextStartedActivity(crops)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the operation dialog and fills what is given (null leaves it as it is). */
    private static Dialog fillDialog(CropOperationsActivity activity, String lotName, String crop, int[] date) {
        click(activity.findViewById(R.id.CMA_operation_button));
        Dialog dialog = latestDialog();
        if (lotName != null) ((EditText) dialog.findViewById(R.id.COD_lot_name)).setText(lotName);
        if (crop != null) {
            Spinner spinner = dialog.findViewById(R.id.COD_crop_name);
            waitFor(() -> spinner.getCount() > 1);
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(crop)) spinner.setSelection(i);
            }
            idle(100);
        }
        if (date != null) {
            click(dialog.findViewById(R.id.COD_planting_date));
            DatePickerDialog picker = (DatePickerDialog) latestDialog();
            picker.updateDate(date[0], date[1], date[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    private static void save(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLotDrawnOnTheMapIsAddedWithItsCropAndDate() throws Exception {
        signInWithField("Drawer", "San Jorge");
        ActivityController<FieldCropsActivity> cropsController = openFieldCrops();
        FieldCropsActivity crops = cropsController.get();
        Toolbar toolbar = crops.findViewById(R.id.toolbar);
        crops.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.FCM_add_crop_button));
        CropOperationsActivity activity = start(crops);
        GoogleMap map = map(activity);

        LatLng[] corners = {new LatLng(-33.50, -61.50), new LatLng(-33.50, -61.49), new LatLng(-33.51, -61.49), new LatLng(-33.51, -61.50)};
        for (LatLng corner : corners) map.performMapClick(corner);
        map.performMapClick(new LatLng(-33.52, -61.52));
        assertEquals(5, map.getMarkers().size());
        click(activity.findViewById(R.id.CMA_markers_actions_button));
        assertEquals(4, map.getMarkers().size());
        Marker last = map.getMarkers().get(3);
        LatLng moved = new LatLng(-33.515, -61.50);
        map.performMarkerDrag(last, moved);
        assertEquals(Arrays.asList(corners[0], corners[1], corners[2], moved, corners[0]), map.getPolygons().get(0).getPoints());

        save(fillDialog(activity, "Lote Nuevo", "Maize", new int[]{2025, 9, 15}));
        waitFor(activity::isFinishing);

        JSONObject lot = serverCrops().getJSONObject(0).getJSONObject("lot");
        assertEquals("Lote Nuevo", lot.getString("name"));
        assertEquals(4, lot.getJSONArray("polygon").length());
        assertEquals(-33.515, lot.getJSONArray("polygon").getJSONObject(3).getDouble("latitude"), 1e-9);
        double hectares = SphericalUtil.computeArea(Arrays.asList(corners[0], corners[1], corners[2], moved)) / 10000;
        assertEquals(hectares, lot.getDouble("area"), 0.1);
        assertEquals(2, serverCrops().getJSONObject(0).getInt("name_id"));
        Calendar planted = Calendar.getInstance();
        planted.setTimeInMillis(serverCrops().getJSONObject(0).getLong("planting_date"));
        assertEquals(Arrays.asList(2025, 9, 15), Arrays.asList(planted.get(Calendar.YEAR), planted.get(Calendar.MONTH), planted.get(Calendar.DAY_OF_MONTH)));
        cropsController.pause().resume();
        waitFor(() -> screen(crops).contains("Lote Nuevo"));
        assertTrue(screen(crops).contains("Maize"));
    }

    @Test
    public void anIncompleteDialogSaysSoAndReopens() throws Exception {
        signInWithField("Hasty", "El Trebol");
        FieldCropsActivity crops = openFieldCrops().get();
        Toolbar toolbar = crops.findViewById(R.id.toolbar);
        crops.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.FCM_add_crop_button));
        CropOperationsActivity activity = start(crops);
        GoogleMap map = map(activity);
        map.performMapClick(new LatLng(-33.50, -61.50));
        map.performMapClick(new LatLng(-33.50, -61.49));
        map.performMapClick(new LatLng(-33.51, -61.49));

        Dialog dialog = fillDialog(activity, "Lote Sin Fecha", "Soybean", null);
        save(dialog);

        assertTrue(dialogTexts().contains(activity.getString(R.string.incomplete_crop_data_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals("Lote Sin Fecha", ((EditText) dialog.findViewById(R.id.COD_lot_name)).getText().toString());
        assertEquals(0, serverCrops().length());
    }

    @Test
    public void editingALotUpdatesItAndReusingItAddsANewCropOnTheSameLot() throws Exception {
        signInWithField("Editor", "La Paz");
        String oldId = addCrop("Lote Viejo", 1);
        ActivityController<FieldCropsActivity> cropsController = openFieldCrops();
        FieldCropsActivity crops = cropsController.get();
        RecyclerView list = crops.findViewById(R.id.FCA_crops_list);
        waitFor(() -> screen(crops).contains("Lote Viejo"));

        click(card(list, "Lote Viejo").findViewById(R.id.CC_options_menu));
        chooseItem(0);
        CropOperationsActivity edit = start(crops);
        GoogleMap map = map(edit);
        assertEquals(4, map.getMarkers().size());
        assertEquals(1, map.getPolygons().size());
        save(fillDialog(edit, "Lote Renombrado", null, null));
        waitFor(edit::isFinishing);
        JSONArray server = serverCrops();
        assertEquals(1, server.length());
        assertEquals("Lote Renombrado", server.getJSONObject(0).getJSONObject("lot").getString("name"));
        assertEquals(4, server.getJSONObject(0).getJSONObject("lot").getJSONArray("polygon").length());

        cropsController.pause().resume();
        waitFor(() -> screen(crops).contains("Lote Renombrado"));
        click(card(list, "Lote Renombrado").findViewById(R.id.CC_options_menu));
        chooseItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        CropOperationsActivity reuse = start(crops);
        assertEquals(4, map(reuse).getMarkers().size());
        save(fillDialog(reuse, null, "Wheat", new int[]{2026, 0, 10}));
        waitFor(reuse::isFinishing);

        server = serverCrops();
        assertEquals(2, server.length());
        int reused = server.getJSONObject(0).getString("crop_id").equals(oldId) ? 1 : 0;
        assertEquals(3, server.getJSONObject(reused).getInt("name_id"));
        assertEquals(1, server.getJSONObject(1 - reused).getInt("name_id"));
        assertEquals("Lote Renombrado", server.getJSONObject(reused).getJSONObject("lot").getString("name"));
        assertEquals(server.getJSONObject(1 - reused).getJSONObject("lot").getJSONArray("polygon").toString(),
                server.getJSONObject(reused).getJSONObject("lot").getJSONArray("polygon").toString());
    }
}
