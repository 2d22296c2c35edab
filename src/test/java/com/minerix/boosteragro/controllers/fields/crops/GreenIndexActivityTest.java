/*
 * Robolectric tests of the green-index screen for one lot: its images for the last 30 days, a
 * chosen month, a period with no images, and a late refresh that must not overwrite the chosen
 * month. openGreenIndex creates a user, a lot and the screen and stores the crop id, which
 * serverDates then uses to ask the test server for the same images. The expected card dates are
 * built with the app's own date formatter so they compare as text with what the cards show.
 * Network work is held back in one test with a paused executor to control which answer arrives
 * last.
 */
package com.minerix.boosteragro.controllers.fields.crops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.CropsMapsTestBase;
import com.minerix.boosteragro.utils.DateTimeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GreenIndexActivityTest extends CropsMapsTestBase {
    /**
     * Set by openGreenIndex; serverDates needs it, so it has to be called after openGreenIndex.
     */
    private String cropId;

    /** A new user's lot, tapped in the lots list. */
    private GreenIndexActivity openGreenIndex() throws Exception {
        signInWithField("Green", "Los Alamos");
        cropId = addCrop("Lote Verde", 1);
        FieldCropsActivity crops = openFieldCrops().get();
        waitFor(() -> screen(crops).contains("Lote Verde"));
        click(card(crops.findViewById(R.id.FCA_crops_list), "Lote Verde").findViewById(R.id.CC_container));
        return Robolectric.buildActivity(GreenIndexActivity.class, nextStartedActivity(crops)).setup().get();
    }

    /** The dates the server's images of the period ("yyyy-MM", or null for the last 30 days) show on their cards. */
    private List<String> serverDates(String yearMonth) throws Exception {
        // putOpt leaves out year_month when it is null, which asks for the last 30 days instead of
        // one month.
        JSONArray images = post("AgroApi/crops/greenIndex/get", new JSONObject().put("crop_id", cropId).putOpt("year_month", yearMonth))
                .getJSONArray("images");
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            // Formatted the same way as the cards' date labels, so the two lists can be compared
            // with equals.
            dates.add(DateTimeManager.getInstance().getStringMonthAndDay(images.getJSONObject(i).getLong("date"), context));
        }
        return dates;
    }

    private static List<String> cardDates(GreenIndexActivity activity) {
        ViewGroup cards = activity.findViewById(R.id.GIA_images_cards);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) dates.add(((TextView) cards.getChildAt(i).findViewById(R.id.GIIC_date)).getText().toString());
        return dates;
    }

    /** Chooses the period two months back and waits for its images' cards; returns their dates. */
    private List<String> chooseTwoMonthsBack(GreenIndexActivity activity) throws Exception {
        ((Spinner) activity.findViewById(R.id.GIA_period_selector)).setSelection(3);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -2);
        // Calendar months start at 0, hence the + 1: month index 0 becomes "-01" in the "yyyy-MM"
        // string.
        List<String> monthDates = serverDates(String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        // Waits until the cards match the server's dates for that month, which also covers an
        // empty month.
        waitFor(() -> cardDates(activity).equals(monthDates));
        return monthDates;
    }

    @Test
    public void aLotShowsItsLast30DaysThenAChosenMonthAndTheDescription() throws Exception {
        GreenIndexActivity activity = openGreenIndex();
        ViewPager slider = activity.findViewById(R.id.GIA_images_slider);
        waitFor(() -> slider.getAdapter() != null);
        List<String> last30 = serverDates(null);
        assertEquals(last30, cardDates(activity));
        assertEquals(last30.size(), slider.getAdapter().getCount());
        // The slider opens on the last image: with 5 images it starts at item 4.
        assertEquals(last30.size() - 1, slider.getCurrentItem());

        List<String> monthDates = chooseTwoMonthsBack(activity);
        assertEquals(monthDates.size(), slider.getAdapter().getCount());

        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.GIM_description_button));
        assertTrue(dialogTexts().contains(activity.getString(R.string.green_index_description_title)));
    }

    @Test
    public void aPeriodWithNoImagesSaysSo() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8");
        JSONObject sparse = new JSONObject(data);
        // The test relies on an interval of Integer.MAX_VALUE days in the stub server's
        // green-index data to leave the period with no images.
        sparse.getJSONObject("green_index").put("interval_days", Integer.MAX_VALUE);
        restartServer(sparse.toString());
        try {
            GreenIndexActivity activity = openGreenIndex();
            waitFor(() -> activity.findViewById(R.id.GIA_no_images_message).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.GIA_images_viewer_container).getVisibility());
            assertTrue(screen(activity).contains(activity.getString(R.string.no_green_index_images)));
        } finally {
            // The original data is restored even on failure so later tests get their images.
            restartServer(data);
        }
    }

    @Test
    public void aLateRefreshOfTheLast30DaysLeavesTheChosenMonthShown() throws Exception {
        GreenIndexActivity first = openGreenIndex();
        waitFor(() -> ((ViewPager) first.findViewById(R.id.GIA_images_slider)).getAdapter() != null);
        List<String> monthDates = chooseTwoMonthsBack(first);
        // Finishing the first screen leaves both periods stored for the next one.
        first.finish();

        // Again, both periods stored: the last 30 days' refresh answers only once the month is shown.
        PausedExecutorService network = new PausedExecutorService();
        // Holds every network task until runAll, so the last-30-days refresh cannot answer yet.
        ShadowPausedAsyncTask.overrideExecutor(network);
        GreenIndexActivity again = Robolectric.buildActivity(GreenIndexActivity.class, first.getIntent()).setup().get();
        // The updating indicator shows while the held refresh is pending, so the stored images are
        // on screen before the month is chosen.
        waitFor(() -> again.findViewById(R.id.GIA_updating_indicator).getVisibility() == View.VISIBLE);
        chooseTwoMonthsBack(again);
        // Releases the held refresh after the month is shown; the cards must still list the
        // month's dates once the indicator hides.
        network.runAll();
        waitFor(() -> again.findViewById(R.id.GIA_updating_indicator).getVisibility() == View.GONE);
        assertEquals(monthDates, cardDates(again));
    }
}
