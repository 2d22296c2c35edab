/*
 * Robolectric tests that drive the real dashboard's maps section against the stub server from the
 * base class. They check the field markers and camera, the rainfall layer with its legend and
 * seven-day popup, and a radar player that builds one layer per frame and can play, pause and
 * seek. Further cases cover stale radar frames while offline, the updating spinner with no stored
 * rainfall, and a plan without radar. The helpers open the section and fetch its MapboxMap, read
 * which radar layers are visible, and turn stored timestamps into indicator times. Tests that
 * change the stub server or stop it restore it in a finally block, so the next test sees the
 * original data.
 */
package com.minerix.boosteragro.controllers.dashboard.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.CropsMapsTestBase;
import com.minerix.boosteragro.controllers.dashboard.DashboardActivity;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.weather.RadarTilesData;
import com.warkiz.widget.IndicatorSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapsFragmentTest extends CropsMapsTestBase {
    /**
     * Radar layer ids are this prefix followed by the frame index, counted from 0 with no gaps.
     */
    private static final String RADAR = "RADAR_MAP_LAYER_ID_";

    /** The Maps section of the bottom bar, once its data has had time to load; returns its map. */
    private static MapboxMap openMaps(DashboardActivity dashboard) {
        // The 300 ms idle gives the section time to load its data before the map is fetched.
        click(dashboard.findViewById(R.id.maps));
        idle(300);
        // A one-element array lets the lambda store the map, because a lambda cannot assign a
        // local variable.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) dashboard.findViewById(R.id.MF_map)).getMapAsync(m -> map[0] = m);
        // Running the looper lets the posted getMapAsync callback fill the array; if the callback
        // has not run, null is returned.
        idle(0);
        return map[0];
    }

    /** The radar frames whose layer is shown. */
    private static List<Integer> shownFrames(MapboxMap map) {
        List<Integer> shown = new ArrayList<>();
        // The scan stops at the first missing id, so it covers every layer only while the ids run
        // from 0 without gaps.
        for (int i = 0; map.getStyle().getLayer(RADAR + i) != null; i++) {
            // Only an opacity of exactly 1.0f counts as shown. For example, 27 layers with only
            // layer 1 at full opacity give [1].
            if (((RasterLayer) map.getStyle().getLayer(RADAR + i)).getRasterOpacity().getValue() == 1.0f) shown.add(i);
        }
        return shown;
    }

    private static List<String> frameTimes(JSONObject radar) throws Exception {
        List<String> times = new ArrayList<>();
        // Observed dates come first and forecast dates after them, so with 9 observed frames index
        // 20 is forecast frame 11, matching the player's frame order.
        for (String key : new String[]{"current_tiles_dates", "forecast_tiles_dates"}) {
            JSONArray dates = radar.getJSONArray(key);
            // Dates are in epoch seconds, so they are multiplied by 1000 for Date and formatted as
            // HH:mm in the default time zone. getLong also parses numeric strings, which the stale
            // test stores.
            for (int i = 0; i < dates.length(); i++) times.add(new SimpleDateFormat("HH:mm").format(new Date(dates.getLong(i) * 1000)));
        }
        return times;
    }

    private boolean shows(ImageView image, int drawableId) {
        // Drawables inflated from the same resource share a ConstantState, so this checks which
        // icon is set without comparing pixels.
        return image.getDrawable().getConstantState().equals(context.getDrawable(drawableId).getConstantState());
    }

    @Test
    public void theMapShowsAMarkerPerFieldCentredOnTheFirst() throws Exception {
        signInWithField("Mapper", "Campo Uno");
        addField("Campo Dos", -31.0, -64.0);
        MapboxMap map = openMaps(openDashboard());

        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // Markers come back in the order the fields were added: the sign-in field first, then the
        // added one.
        assertEquals(List.of("Campo Uno", "Campo Dos"), titles);
        // The camera target is the sign-in field's position rather than the added field at (-31,
        // -64).
        assertEquals(-33.5, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(-61.5, map.getCameraPosition().target.getLongitude(), 1e-9);
    }

    @Test
    public void aRainfallCircleOpensItsSevenDaysAndTheHintGoesAfterTheFirstTap() throws Exception {
        signInWithField("Rainy", "Campo Lluvia");
        addField("Campo Lejano", 8.0, 20.0);
        DashboardActivity dashboard = openDashboard();
        MapboxMap map = openMaps(dashboard);
        ViewGroup legend = dashboard.findViewById(R.id.RMF_rainfall_ref_colors);
        // Waits for the rainfall layer and the legend together, because the two can appear at
        // different times.
        waitFor(() -> map.getStyle().getLayer("RAINFALL_MAP_LAYER_ID") != null && legend.getChildCount() > 0);
        // The legend's bins in millimetres, each followed by the separator that texts appends.
        assertEquals("< 6|6 - 15|16 - 30|31 - 50|51 - 80|> 80|", texts(legend));
        View hint = dashboard.findViewById(R.id.RMF_press_rainfall_points_message);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // A click on the added field's exact coordinates opens its popup, which lists one row per
        // day.
        map.performMapClick(new LatLng(8.0, 20.0));
        assertEquals(7, ((ViewGroup) latestDialog().findViewById(R.id.RCP_date_rainfall_list)).getChildCount());
        // The expected total comes from the same server endpoint the app reads; if several fields
        // share the name, the last match wins.
        JSONArray rainfall = post("FarmApp/rainfall/accum/get", new JSONObject()).getJSONArray("rainfall");
        String total = "";
        for (int i = 0; i < rainfall.length(); i++) {
            JSONObject field = rainfall.getJSONObject(i);
            if (field.getString("field_name").equals("Campo Lejano")) total = String.valueOf(field.getDouble("last_7_days"));
        }
        // String.valueOf on a double gives "12.0", so the regex strips a trailing ".0" to match
        // the label. For example, 12.0 becomes "12", while 12.5 is left as "12.5".
        assertEquals("Accumulated: " + total.replaceAll("\\.0$", "") + " mm",
                ((TextView) latestDialog().findViewById(R.id.RCBP_accum_rainfall)).getText().toString());
        // The hint goes away after the first tap on a rainfall point.
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void theRadarPlanGetsOneLayerPerFrameToPlayPauseAndSeek() throws Exception {
        signInWithField("Radar", "Campo Radar");
        openDashboard(); // the first start learns the plan
        DashboardActivity dashboard = openDashboard();
        MapboxMap map = openMaps(dashboard);
        // Two pages means the rainfall page plus the radar page, which this plan unlocks.
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.MF_pager)).getAdapter().getCount());
        waitFor(() -> map.getStyle().getLayer(RADAR + 0) != null);
        idle(100);
        List<String> times = frameTimes(LocalDataManager.getInstance().getRadarData().getJson());
        // Layers exist for exactly as many frames as there are dates: the last index is present
        // and the next index is absent.
        assertNotNull(map.getStyle().getLayer(RADAR + (times.size() - 1)));
        assertNull(map.getStyle().getLayer(RADAR + times.size()));
        // Playback starts at frame 0 and has moved exactly one frame after 1000 ms of idle time.
        assertEquals(List.of(0), shownFrames(map));
        idle(1000);
        assertEquals(List.of(1), shownFrames(map));
        // The bars share the width as the 9 observed and 18 forecast frames do.
        assertEquals(List.of(9, 18), List.of(LocalDataManager.getInstance().getRadarData().getObservedTilesDates().size(),
                LocalDataManager.getInstance().getRadarData().getProjectedTilesDates().size()));
        // Declaring the width as a double makes the ratio a floating-point division. With two
        // ints, 12/9 would truncate to 1.
        double observedWidth = dashboard.findViewById(R.id.RMF_observed_lapse_bar).getWidth();
        // 18 forecast frames over 9 observed frames gives 2, checked within 0.05 to allow for
        // pixel rounding.
        assertEquals(2, dashboard.findViewById(R.id.RMF_projection_lapse_bar).getWidth() / observedWidth, 0.05);

        ImageView button = dashboard.findViewById(R.id.RMF_player_play_pause_button);
        // While playing, the button shows the pause icon.
        assertTrue(shows(button, R.drawable.ic_action_pause));
        click(button);
        idle(3000);
        // After the pause, three seconds of idle time leave the frame unchanged and the button
        // switches to the play icon.
        assertEquals(List.of(1), shownFrames(map));
        assertTrue(shows(button, R.drawable.ic_action_play));
        click(button);
        idle(500);
        // Resuming advances to the next frame within 500 ms.
        assertEquals(List.of(2), shownFrames(map));
        assertTrue(shows(button, R.drawable.ic_action_pause));

        IndicatorSeekBar seekBar = dashboard.findViewById(R.id.RMF_player_progress_bar);
        seekBar.seekByUser(20);
        assertEquals(List.of(20), shownFrames(map));
        // The seek bar's indicator shows the HH:mm time of the selected frame, which here is a
        // forecast frame.
        assertEquals(times.get(20), seekBar.getIndicatorText());

        // With 9 observed and 12 forecast frames, the bars take 9:12 of the width.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8");
        JSONObject twelve = new JSONObject(data);
        // The modified copy keeps the original text in data, so the server can be restored
        // afterwards.
        twelve.getJSONObject("radar").put("forecast_frames", 12);
        LocalDataManager.getInstance().storeRadarData(new RadarTilesData(
                LocalDataManager.getInstance().getRadarData().getJson().put("updated_at", 0)));
        restartServer(twelve.toString());
        try {
            DashboardActivity again = openDashboard();
            openMaps(again);
            // Waits until the refetched data holds 12 forecast dates.
            waitFor(() -> LocalDataManager.getInstance().getRadarData().getProjectedTilesDates().size() == 12);
            idle(1000);
            double observed = again.findViewById(R.id.RMF_observed_lapse_bar).getWidth();
            // 12 forecast frames over 9 observed frames gives about 1.333.
            assertEquals(12 / 9.0, again.findViewById(R.id.RMF_projection_lapse_bar).getWidth() / observed, 0.05);
        } finally {
            // Restores the 18-frame data for the tests that follow.
            restartServer(data);
        }
    }

    @Test
    public void staleRadarFramesKeepTheirOrderAndThePauseWhenTheServerCannotRefreshThem() throws Exception {
        signInWithField("Stale", "Campo Viejo");
        openDashboard();
        // The stale frames start one hour ago, in epoch seconds.
        long start = System.currentTimeMillis() / 1000 - 3600;
        JSONArray observed = new JSONArray(), forecast = new JSONArray();
        // Builds 27 string timestamps 600 s apart: the first 9 are observed and the other 18 are
        // forecast.
        for (int i = 0; i < 27; i++) (i < 9 ? observed : forecast).put(String.valueOf(start + i * 600));
        JSONObject stale = new JSONObject().put("current_tiles_dates", observed).put("forecast_tiles_dates", forecast)
                .put("forecast_tiles_start_date", String.valueOf(start)).put("updated_at", System.currentTimeMillis() - 11 * 60 * 1000);
        LocalDataManager.getInstance().storeRadarData(new RadarTilesData(stale));
        // The port is kept so the server can be restarted at the same URL in the finally block.
        int port = new URL(SERVER.url()).getPort();
        SERVER.stop();
        try {
            // Location permission is granted so the dashboard can register for location updates;
            // the last assertion checks that none remain.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            DashboardActivity dashboard = openDashboard();
            MapboxMap map = openMaps(dashboard);
            waitFor(() -> map.getStyle().getLayer(RADAR + 0) != null);
            ViewPager pages = dashboard.findViewById(R.id.MF_pager);
            // Switching to the other page and back makes the radar page reload its frames.
            pages.setCurrentItem(1);
            pages.setCurrentItem(0);
            idle(2000);
            waitFor(() -> !shownFrames(map).isEmpty());

            // With the server unreachable, only the 27 stored frames are used: there is no layer
            // 27.
            assertNull(map.getStyle().getLayer(RADAR + 27));
            IndicatorSeekBar seekBar = dashboard.findViewById(R.id.RMF_player_progress_bar);
            seekBar.seekByUser(20);
            // Frame 20 still maps to the 21st stored time, so the stale frames keep their order.
            assertEquals(frameTimes(stale).get(20), seekBar.getIndicatorText());

            // Offline, each return to the radar page reloads the stale frames: a paused player stays paused.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ImageView button = dashboard.findViewById(R.id.RMF_player_play_pause_button);
            // This click pauses the player.
            click(button);
            pages.setCurrentItem(1);
            pages.setCurrentItem(0);
            idle(2000);
            List<Integer> paused = shownFrames(map);
            idle(2000);
            // Two seconds later, the same frames are still shown after the reload.
            assertEquals(paused, shownFrames(map));
            assertTrue(shows(button, R.drawable.ic_action_play));
            click(button);
            idle(1500);
            // Resuming changes the shown frame within 1.5 s.
            assertNotEquals(paused, shownFrames(map));

            // Closed within the reload's second, the dashboard turns no more frames and listens to no location.
            pages.setCurrentItem(1);
            pages.setCurrentItem(0);
            // The activity is destroyed right after a reload starts, before its second has
            // elapsed.
            dashboardController.pause().stop().destroy();
            idle(2000);
            List<Integer> closed = shownFrames(map);
            idle(2000);
            assertEquals(closed, shownFrames(map));
            // No listener remains registered on the network location provider.
            assertTrue(shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        } finally {
            // Restarts the server on the port it used before.
            SERVER.start(port);
        }
    }

    @Test
    public void offlineWithNoStoredRainfallTheUpdatingSpinnerStops() throws Exception {
        // Signs in the server's seeded user 1002 instead of a new user.
        user = post("users/get", new JSONObject().put("user_id", "1002")).getJSONObject("user");
        userId = "1002";
        signIn(user);
        DashboardActivity dashboard = openDashboard();
        // The network is switched off before the maps section opens, so there is no rainfall to
        // fetch and none stored.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openMaps(dashboard);
        View spinner = dashboard.findViewById(R.id.RMF_updating_indicator);
        waitFor(() -> {
            // Each poll advances the looper by 200 ms, so the app's posted work keeps running
            // while the test waits.
            idle(200);
            return spinner.getVisibility() == View.GONE;
        });
    }

    @Test
    public void anotherPlanGetsTheRainfallPageAlone() throws Exception {
        user = post("users/get", new JSONObject().put("user_id", "1002")).getJSONObject("user"); // seeded on plan 1
        userId = "1002";
        signIn(user);
        openDashboard();
        // As in the radar test, the second start is the one that applies the stored plan.
        DashboardActivity dashboard = openDashboard();
        MapboxMap map = openMaps(dashboard);
        waitFor(() -> map.getStyle().getLayer("RAINFALL_MAP_LAYER_ID") != null);
        idle(1000);

        // Plan 1 gets only the rainfall page, and the map has no radar layer.
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.MF_pager)).getAdapter().getCount());
        assertNull(map.getStyle().getLayer(RADAR + 0));
    }
}
