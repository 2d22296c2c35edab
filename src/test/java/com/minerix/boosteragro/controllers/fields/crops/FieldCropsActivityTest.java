/*
 * Robolectric tests of the lots list: which lots it shows, the search panel, the empty-field hint,
 * deleting a lot, how cached and server lots are merged on a second visit, and a download that
 * finishes after its screen is gone. Each test signs in with a field, seeds crops on the test
 * server with addCrop, opens the list, and waits on its text or adapter, because loading is
 * asynchronous.
 */
package com.minerix.boosteragro.controllers.fields.crops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.CropsMapsTestBase;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;

public class FieldCropsActivityTest extends CropsMapsTestBase {

    @Test
    public void theGreenIndexSectionListsTheFieldsLots() throws Exception {
        signInWithField("Lots", "La Loma");
        addCrop("Lote Sur", 1);
        FieldCropsActivity crops = openFieldCrops().get();
        waitFor(() -> screen(crops).contains("Lote Sur"));

        // The message argument is the screen text, so a failure shows what the list rendered.
        assertTrue(screen(crops), screen(crops).contains("Soybean"));
        // The add-crop hint is hidden once the field has a lot.
        assertEquals(View.GONE, crops.findViewById(R.id.FCA_add_crop_indicator_container).getVisibility());
    }

    @Test
    public void theSearchPanelShowsTheLotsWhoseNameHoldsTheTextUntilItCloses() throws Exception {
        signInWithField("Seeker", "La Cruz");
        addCrop("Lote Norte", 1);
        addCrop("Bajo", 2);
        FieldCropsActivity crops = openFieldCrops().get();
        waitFor(() -> screen(crops).contains("Lote Norte") && screen(crops).contains("Bajo"));

        crops.onOptionsItemSelected(((Toolbar) crops.findViewById(R.id.toolbar)).getMenu().findItem(R.id.FCM_search_button));
        ((EditText) crops.findViewById(R.id.FCA_search_input)).setText("NORTE");
        waitFor(() -> !screen(crops).contains("Bajo"));
        assertTrue(screen(crops).contains("Lote Norte"));

        // Child 1 of the search panel closes it, after which the filtered-out lot comes back.
        click(((ViewGroup) crops.findViewById(R.id.FCA_search_panel)).getChildAt(1));
        waitFor(() -> screen(crops).contains("Bajo") && screen(crops).contains("Lote Norte"));
    }

    @Test
    public void aFieldWithNoLotsShowsTheAddHint() throws Exception {
        signInWithField("Empty", "El Bajo");
        FieldCropsActivity crops = openFieldCrops().get();
        // There is no text to wait for on an empty field, so the looper idles for a fixed time
        // before the views are checked.
        idle(500);

        assertEquals(View.VISIBLE, crops.findViewById(R.id.FCA_add_crop_indicator_container).getVisibility());
        assertEquals(View.GONE, crops.findViewById(R.id.FCA_title_header).getVisibility());
    }

    @Test
    public void deletingALotAsksThenTakesItOffTheListAndTheServer() throws Exception {
        signInWithField("Deleter", "Las Tunas");
        addCrop("Lote A", 1);
        addCrop("Lote B", 2);
        FieldCropsActivity crops = openFieldCrops().get();
        waitFor(() -> screen(crops).contains("Lote A") && screen(crops).contains("Lote B"));

        click(card(crops.findViewById(R.id.FCA_crops_list), "Lote A").findViewById(R.id.CC_options_menu));
        // Menu item 2 is delete; its confirmation names the crop, and only the positive press
        // removes the lot from the list and from the server.
        chooseItem(2);
        assertTrue(dialogTexts().contains("Soybean"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !screen(crops).contains("Lote A"));

        assertTrue(screen(crops).contains("Lote B"));
        assertEquals(1, serverCrops().length());
        assertEquals("Lote B", serverCrops().getJSONObject(0).getJSONObject("lot").getString("name"));
    }

    @Test
    public void aSecondVisitShowsTheServersLotsInPlaceOfTheCachedOnes() throws Exception {
        signInWithField("Returner", "La Vuelta");
        addCrop("Lote Uno", 1);
        ActivityController<FieldCropsActivity> first = openFieldCrops();
        waitFor(() -> screen(first.get()).contains("Lote Uno"));
        // The first screen is finished and destroyed before the second crop is added, so only the
        // first visit's lot can have been cached.
        first.get().finish();
        first.pause().stop().destroy();

        addCrop("Lote Dos", 2);
        // Reopened with the first visit's intent, so it lists the same field.
        FieldCropsActivity again = Robolectric.buildActivity(FieldCropsActivity.class, first.getIntent()).setup().get();
        // Its list: the cached lot first, then the server's two.
        RecyclerView list = again.findViewById(R.id.FCA_crops_list);
        // The server now holds two lots; waiting for exactly 2 entries checks that the server's
        // list replaces the cached one instead of being appended, which would give 3.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aDownloadFailingAfterTheScreenIsRecreatedIsDropped() throws Exception {
        signInWithField("Turner", "El Giro");
        addCrop("Lote Girado", 1);
        DashboardActivity dashboard = pressGreenIndexSection();
        // The port is kept so the server can be restarted on the same address in the finally
        // block.
        int port = URI.create(SERVER.url()).getPort();
        PausedExecutorService network = new PausedExecutorService();
        // AsyncTask work is held in this executor until runAll, so the download can be made to
        // finish after the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(network);
        // With the server stopped, the held download fails when it runs.
        SERVER.stop();
        try {
            ActivityController<FieldCropsActivity> crops = Robolectric.buildActivity(FieldCropsActivity.class, nextStartedActivity(dashboard)).setup();
            crops.pause().stop().destroy(); // as a rotation does: destroyed, not finishing
            // Runs the held download only now that its screen is gone, and idle delivers the
            // failure; the test passes if nothing throws.
            network.runAll();
            idle(0);
        } finally {
            // Restarted even on failure so later tests still reach the server.
            SERVER.start(port);
        }
    }
}
