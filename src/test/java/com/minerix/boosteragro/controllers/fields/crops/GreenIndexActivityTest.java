package com.minerix.boosteragro.controllers.fields.crops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.CropsMapsTestBase;
import com.minerix.boosteragro.utils.DateTimeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GreenIndexActivityTest extends CropsMapsTestBase {

    private String cropId;

    private GreenIndexActivity openGreenIndex() throws Exception {
        FieldCropsActivity crops = openFieldCrops().get();
        RecyclerView list = crops.findViewById(R.id.FCA_crops_list);
        waitFor(() -> screen(crops).contains("Lote Verde"));
        click(card(list, "Lote Verde").findViewById(R.id.CC_container));
        GreenIndexActivity activity = Robolectric.buildActivity(GreenIndexActivity.class, nextStartedActivity(crops)).setup().get();
        // The screen sizes its images on a later layout pass, which a device's window makes after the first frame
        // and Robolectric does not.
        idle(100);
        activity.getWindow().getDecorView().requestLayout();
        return activity;
    }

    /** The dates the server's images for the period would show on their cards. */
    private List<String> serverDates(String yearMonth) throws Exception {
        JSONObject body = new JSONObject().put("crop_id", cropId);
        if (yearMonth != null) body.put("year_month", yearMonth);
        JSONArray images = call("AgroApi/crops/greenIndex/get", body).getJSONArray("images");
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            dates.add(DateTimeManager.getInstance().getStringMonthAndDay(images.getJSONObject(i).getLong("date"), context));
        }
        return dates;
    }

    private static List<String> cardDates(GreenIndexActivity activity) {
        ViewGroup cards = activity.findViewById(R.id.GIA_images_cards);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            dates.add(((TextView) cards.getChildAt(i).findViewById(R.id.GIIC_date)).getText().toString());
        }
        return dates;
    }

    @Test
    public void aLotShowsItsLast30DaysThenAChosenMonthAndTheDescription() throws Exception {
        signInWithField("Green", "Los Alamos");
        cropId = addCrop("Lote Verde", 1);
        GreenIndexActivity activity = openGreenIndex();
        ViewPager slider = activity.findViewById(R.id.GIA_images_slider);
        waitFor(() -> slider.getAdapter() != null);

        List<String> last30 = serverDates(null);
        assertEquals(last30, cardDates(activity));
        assertEquals(last30.size(), slider.getAdapter().getCount());
        assertEquals(last30.size() - 1, slider.getCurrentItem());

        Spinner periods = activity.findViewById(R.id.GIA_period_selector);
        periods.setSelection(3);
        List<String> month = serverDates(monthKey(3));
        waitFor(() -> cardDates(activity).equals(month));
        assertEquals(month.size(), slider.getAdapter().getCount());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.GIM_description_button));
        assertTrue(dialogTexts().contains(activity.getString(R.string.green_index_description_title)));
    }

    /** The "yyyy-MM" key of the selector's position (1 is this month). */
    private static String monthKey(int position) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.MONTH, -(position - 1));
        return String.format("%d-%02d", calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1);
    }

    @Test
    public void aPeriodWithNoImagesSaysSo() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8");
        JSONObject sparse = new JSONObject(data);
        sparse.getJSONObject("green_index").put("interval_days", Integer.MAX_VALUE);
        StubServer sparseServer = new StubServer(sparse.toString());
        int port = new URL(SERVER.url()).getPort();
        SERVER.stop();
        sparseServer.start(port);
        try {
            signInWithField("Bare", "Los Pinos");
            cropId = addCrop("Lote Verde", 1);
            GreenIndexActivity activity = openGreenIndex();
            waitFor(() -> activity.findViewById(R.id.GIA_no_images_message).getVisibility() == View.VISIBLE);

            assertEquals(View.GONE, activity.findViewById(R.id.GIA_images_viewer_container).getVisibility());
            assertTrue(screen(activity).contains(activity.getString(R.string.no_green_index_images)));
        } finally {
            sparseServer.stop();
            SERVER.start(port);
        }
    }
}
