package com.minerix.boosteragro.controllers.dashboard.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapsFragmentTest extends CropsMapsTestBase {

    private static final String RADAR_LAYER = "RADAR_MAP_LAYER_ID_";

    private static MapboxMap map(DashboardActivity dashboard) {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) dashboard.findViewById(R.id.MF_map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The Maps section of the bottom bar, once its map data has had time to load. */
    private static MapboxMap openMaps(DashboardActivity dashboard) {
        click(dashboard.findViewById(R.id.maps));
        idle(300);
        return map(dashboard);
    }

    private void addSecondField(String name, double latitude, double longitude) throws Exception {
        call("FieldApi/fields/add", new JSONObject().put("user_id", userId).put("name", name).put("city", "").put("state", "")
                .put("area", 10).put("latitude", latitude).put("longitude", longitude));
    }

    /** The frames whose radar layer is shown. */
    private static List<Integer> shownFrames(MapboxMap map) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; map.getStyle().getLayer(RADAR_LAYER + i) != null; i++) {
            if (((RasterLayer) map.getStyle().getLayer(RADAR_LAYER + i)).getRasterOpacity().getValue() == 1.0f) shown.add(i);
        }
        return shown;
    }

    @Test
    public void theMapShowsAMarkerPerFieldCentredOnTheFirst() throws Exception {
        signInWithField("Mapper", "Campo Uno");
        addSecondField("Campo Dos", -31.0, -64.0);
        MapboxMap map = openMaps(openDashboard());

        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        assertEquals(List.of("Campo Uno", "Campo Dos"), titles);
        assertEquals(-33.5, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(-61.5, map.getCameraPosition().target.getLongitude(), 1e-9);
    }

    @Test
    public void rainfallCirclesOpenTheirSevenDaysAndTheHintGoesAfterTheFirstTap() throws Exception {
        signInWithField("Rainy", "Campo Lluvia");
        addSecondField("Campo Lejano", 8.0, 20.0);
        DashboardActivity dashboard = openDashboard();
        MapboxMap map = openMaps(dashboard);
        ViewGroup legend = dashboard.findViewById(R.id.RMF_rainfall_ref_colors);
        waitFor(() -> map.getStyle().getLayer("RAINFALL_MAP_LAYER_ID") != null && legend.getChildCount() > 0);

        assertEquals("< 6|6 - 15|16 - 30|31 - 50|51 - 80|> 80|", texts(legend));
        View hint = dashboard.findViewById(R.id.RMF_press_rainfall_points_message);
        assertEquals(View.VISIBLE, hint.getVisibility());
        map.performMapClick(new LatLng(8.0, 20.0));

        ViewGroup days = latestDialog().findViewById(R.id.RCP_date_rainfall_list);
        assertEquals(7, days.getChildCount());
        JSONArray rainfall = call("FarmApp/rainfall/accum/get", new JSONObject().put("interval", "last_7_days")).getJSONArray("rainfall");
        double total = Double.NaN;
        for (int i = 0; i < rainfall.length(); i++) {
            if (rainfall.getJSONObject(i).getString("field_name").equals("Campo Lejano")) total = rainfall.getJSONObject(i).getDouble("last_7_days");
        }
        String totalText = ((TextView) latestDialog().findViewById(R.id.RCBP_accum_rainfall)).getText().toString();
        assertEquals(dashboard.getString(R.string.accumulated) + " " + String.valueOf(total).replaceAll("\\.0$", "") + " mm", totalText);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void aUserOnTheRadarPlanGetsTheRadarFramesToPlayPauseAndSeek() throws Exception {
        signInWithField("Radar", "Campo Radar");
        openDashboard();
        DashboardActivity dashboard = openDashboard();
        MapboxMap map = openMaps(dashboard);
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.MF_pager)).getAdapter().getCount());
        waitFor(() -> map.getStyle() != null && map.getStyle().getLayer(RADAR_LAYER + 0) != null);
        idle(100);

        List<String> dates = frameDates(LocalDataManager.getInstance().getRadarData().getJson());
        assertNotNull(map.getStyle().getLayer(RADAR_LAYER + (dates.size() - 1)));
        assertNull(map.getStyle().getLayer(RADAR_LAYER + dates.size()));
        assertEquals(List.of(0), shownFrames(map));
        idle(1000);
        assertEquals(List.of(1), shownFrames(map));

        click(dashboard.findViewById(R.id.RMF_player_play_pause_button));
        idle(3000);
        assertEquals(List.of(1), shownFrames(map));
        click(dashboard.findViewById(R.id.RMF_player_play_pause_button));
        idle(500);
        assertEquals(List.of(2), shownFrames(map));

        IndicatorSeekBar seekBar = dashboard.findViewById(R.id.RMF_player_progress_bar);
        seekBar.seekByUser(20);
        assertEquals(List.of(20), shownFrames(map));
        assertEquals(time(dates.get(20)), seekBar.getIndicatorText());
    }

    private static List<String> frameDates(JSONObject radar) throws Exception {
        List<String> dates = new ArrayList<>();
        for (String key : new String[]{"current_tiles_dates", "forecast_tiles_dates"}) {
            for (int i = 0; i < radar.getJSONArray(key).length(); i++) dates.add(radar.getJSONArray(key).getString(i));
        }
        return dates;
    }

    private static String time(String unixSeconds) {
        return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(unixSeconds) * 1000));
    }

    @Test
    public void staleRadarFramesKeepTheirOrderWhenTheServerCannotRefreshThem() throws Exception {
        signInWithField("Stale", "Campo Viejo");
        openDashboard();
        long start = System.currentTimeMillis() / 1000 - 3600;
        JSONArray observed = new JSONArray(), forecast = new JSONArray();
        for (int i = 0; i < 9; i++) observed.put(String.valueOf(start + i * 600));
        for (int i = 9; i < 27; i++) forecast.put(String.valueOf(start + i * 600));
        JSONObject stale = new JSONObject().put("current_tiles_dates", observed).put("forecast_tiles_dates", forecast)
                .put("forecast_tiles_start_date", String.valueOf(start + 8 * 600)).put("updated_at", System.currentTimeMillis() - 11 * 60 * 1000);
        LocalDataManager.getInstance().storeRadarData(new RadarTilesData(stale));
        int port = new URL(SERVER.url()).getPort();
        SERVER.stop();
        try {
            DashboardActivity dashboard = openDashboard();
            MapboxMap map = openMaps(dashboard);
            waitFor(() -> map.getStyle() != null && map.getStyle().getLayer(RADAR_LAYER + 0) != null);
            ViewPager pages = dashboard.findViewById(R.id.MF_pager);
            pages.setCurrentItem(1);
            pages.setCurrentItem(0);
            idle(2000);
            waitFor(() -> !shownFrames(map).isEmpty());

            assertNotNull(map.getStyle().getLayer(RADAR_LAYER + 26));
            assertNull(map.getStyle().getLayer(RADAR_LAYER + 27));
            IndicatorSeekBar seekBar = dashboard.findViewById(R.id.RMF_player_progress_bar);
            seekBar.seekByUser(20);
            assertEquals(time(frameDates(stale).get(20)), seekBar.getIndicatorText());
        } finally {
            SERVER.start(port);
        }
    }

    @Test
    public void aUserOnAnotherPlanGetsTheRainfallPageAlone() throws Exception {
        user = call("users/get", new JSONObject().put("user_id", "1002")).getJSONObject("user");
        userId = "1002";
        signIn(user);
        openDashboard();
        DashboardActivity dashboard = openDashboard();
        MapboxMap map = openMaps(dashboard);
        idle(1000);

        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.MF_pager)).getAdapter().getCount());
        assertNull(map.getStyle().getLayer(RADAR_LAYER + 0));
        assertNotNull(map.getStyle().getLayer("RAINFALL_MAP_LAYER_ID"));
    }
}
