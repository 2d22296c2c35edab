package com.minerix.boosteragro.controllers.fields.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.fields.FieldScreensTestBase;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.weather.GroupedExtendedWeather;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;

public class FieldWeatherActivityTest extends FieldScreensTestBase {

    private String fieldId;

    /** A field of a new user, its card on the dashboard, and the weather screen its weather section opens. */
    private FieldWeatherActivity openFieldWeather() throws Exception {
        signInNewUser("Grower");
        fieldId = newField("Alpha", -33.1, -61.2);
        openDashboard();
        waitForCard("Alpha");
        return openFromCard(R.id.FC_weather_section, FieldWeatherActivity.class);
    }

    /** The forecast the server gives for the field now. */
    private JSONObject forecast() throws Exception {
        JSONObject field = serverField(fieldId);
        return call("AgroApi/weather/extended/grouped", new JSONObject().put("user_id", userId)
                .put("latitude", field.getDouble("latitude")).put("longitude", field.getDouble("longitude"))
                .put("gmt_offset", field.getInt("gmt_offset"))).getJSONObject("grouped_extended_weather");
    }

    private static JSONObject byKey(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) return array.getJSONObject(i);
        }
        throw new AssertionError("no " + key + " " + value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String minMax(JSONObject weather) throws Exception {
        return weather.getInt("max_temperature") + "°/" + weather.getInt("min_temperature") + "°";
    }

    @Test
    public void theExtendedForecastShowsDaysPeriodsSourcesAndInfo() throws Exception {
        FieldWeatherActivity activity = openFieldWeather();
        ViewGroup bar = activity.findViewById(R.id.EWF_daily_weathers_bar);
        waitFor(() -> bar.getChildCount() > 0);
        JSONObject forecast = forecast();
        String today = LocalDate.now().toString(), tomorrow = LocalDate.now().plusDays(1).toString();

        // The days bar starts today, ten days at most.
        assertEquals(10, bar.getChildCount());
        JSONObject todayDaily = byKey(forecast.getJSONArray("daily_weathers"), "date", today);
        assertEquals(minMax(todayDaily), text(bar.getChildAt(0), R.id.DW_max_min_temp));
        assertEquals(context.getString(R.string.today) + " " + LocalDate.now().getDayOfMonth(), text(activity.getWindow().getDecorView(), R.id.EWF_day));

        // Tomorrow's row: its four periods, each with the first source's values and the other sources' rows.
        ListView list = activity.findViewById(R.id.EWF_extended_weather_list);
        View row = list.getAdapter().getView(1, null, list);
        JSONArray hours = byKey(forecast.getJSONArray("grouped_date_weathers"), "day", tomorrow).getJSONArray("grouped_weathers");
        int[] temperatures = {R.id.DW_min_max_temperature_dawn, R.id.DW_min_max_temperature_morning,
                R.id.DW_min_max_temperature_afternoon, R.id.DW_min_max_temperature_night};
        int[] sources = {R.id.DW_multi_source_weathers_container_dawn, R.id.DW_multi_source_weathers_container_morning,
                R.id.DW_multi_source_weathers_container_afternoon, R.id.DW_multi_source_weathers_container_night};
        for (int period = 0; period < 4; period++) {
            JSONArray weathers = hours.getJSONObject(period).getJSONArray("weathers");
            assertEquals(minMax(weathers.getJSONObject(0)), text(row, temperatures[period]));
            assertTrue(texts(row.findViewById(sources[period])).startsWith("ECMWF|" + minMax(weathers.getJSONObject(1))));
            assertTrue(texts(row.findViewById(sources[period])).contains("WRF|" + minMax(weathers.getJSONObject(2))));
        }

        // A source's name opens its description; a period's button closes its sources.
        ((ViewGroup) row.findViewById(R.id.DW_multi_source_weathers_container_night)).getChildAt(0)
                .findViewById(R.id.SWR_name).performClick();
        assertTrue(dialogTexts().contains("European Centre model"));
        row.findViewById(R.id.DW_night_indicator).performClick();
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.DW_multi_source_weathers_container_night_container).getVisibility());

        // The list runs to the bar's last day, and its last row shows too.
        assertEquals(10, list.getCount());
        list.getAdapter().getView(9, null, list);

        // A day of the bar selects it.
        bar.getChildAt(1).performClick();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.EWF_day).endsWith(" " + LocalDate.now().plusDays(1).getDayOfMonth()));
        assertEquals(1, list.getSelectedItemPosition());
        shadowOf(Looper.getMainLooper()).idle();

        // The info buttons open their dialogs.
        int[][] infos = {{R.id.EWF_rainfall_info_button, R.string.rainfall_semaphore_description_title},
                {R.id.EWF_temperature_info_button, R.string.temperature_description_title},
                {R.id.EWF_humidity_info_button, R.string.humidity_description_title},
                {R.id.EWF_wind_gust_info_button, R.string.wind_gust_description_title},
                {R.id.EWF_sprayable_info_button, R.string.applicable_semaphore_description_title}};
        for (int[] info : infos) {
            activity.findViewById(info[0]).performClick();
            assertTrue(dialogTexts().contains(context.getString(info[1])));
        }
    }

    @Test
    public void aForecastYoungerThanSixHoursIsShownWithoutARequestAndAnOlderOneIsRenewed() throws Exception {
        signInNewUser("Grower");
        fieldId = newField("Alpha", -33.1, -61.2);
        GroupedExtendedWeather cached = new GroupedExtendedWeather(forecast());
        long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600_000L;
        cached.setUpdatedAt(fiveHoursAgo);
        LocalDataManager.getInstance().storeGroupedExtendedWeather(userId, fieldId, cached);
        openDashboard();
        waitForCard("Alpha");

        FieldWeatherActivity activity = openFromCard(R.id.FC_weather_section, FieldWeatherActivity.class);
        assertEquals(10, ((ViewGroup) activity.findViewById(R.id.EWF_daily_weathers_bar)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.EWF_updating_indicator).getVisibility());
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(fiveHoursAgo, LocalDataManager.getInstance().getGroupedExtendedWeather(userId, fieldId).getUpdatedAt());

        // Seven hours old: shown, and renewed behind the updating bar.
        cached.setUpdatedAt(System.currentTimeMillis() - 7 * 3600_000L);
        LocalDataManager.getInstance().storeGroupedExtendedWeather(userId, fieldId, cached);
        backToDashboard();
        waitForCard("Alpha");
        activity = openFromCard(R.id.FC_weather_section, FieldWeatherActivity.class);
        assertEquals(10, ((ViewGroup) activity.findViewById(R.id.EWF_daily_weathers_bar)).getChildCount());
        waitFor(() -> System.currentTimeMillis() - LocalDataManager.getInstance().getGroupedExtendedWeather(userId, fieldId).getUpdatedAt() < 60_000);
    }
}
