/*
 * Robolectric tests of the field weather screen, run against a stub server. The first tab shows an
 * extended forecast and the second tab an events calendar of rainfall records. Each test creates a
 * user and a field on the server, sometimes adds event records or a cached forecast in
 * LocalDataManager, and then opens the dashboard. It waits for the field's card and opens the
 * screen from the card's weather section. Expected values are rebuilt from the server's own
 * answers and the device's date, so the assertions hold on any day, including month and year ends.
 * fieldId is set by each test before any helper that reads it.
 */
package com.minerix.boosteragro.controllers.fields.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.fields.FieldScreensTestBase;
import com.minerix.boosteragro.controllers.fields.weather.events.EventsCalendarFragment;
import com.minerix.boosteragro.data.LocalDataManager;
import com.minerix.boosteragro.models.weather.GroupedExtendedWeather;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

public class FieldWeatherActivityTest extends FieldScreensTestBase {

    /**
     * Set by each test through newField; forecast, record, serverRecords and the cache calls all
     * use it.
     */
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
        // The request reuses the field's stored latitude, longitude and gmt_offset, so it asks for
        // the same place and day offset the field has on the server.
        JSONObject field = serverField(fieldId);
        return post("AgroApi/weather/extended/grouped", new JSONObject().put("user_id", userId)
                .put("latitude", field.getDouble("latitude")).put("longitude", field.getDouble("longitude"))
                .put("gmt_offset", field.getInt("gmt_offset"))).getJSONObject("grouped_extended_weather");
    }

    /**
     * Returns the first object whose string value under key equals value, and fails with the key
     * and value when there is none.
     */
    private static JSONObject byKey(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) return array.getJSONObject(i);
        }
        throw new AssertionError("no " + key + " " + value);
    }

    /** The days of a forecast from the device's today on (the server's today is the field's). */
    private static int daysFromToday(JSONObject forecast) throws Exception {
        JSONArray daily = forecast.getJSONArray("daily_weathers");
        int days = 0;
        for (int i = 0; i < daily.length(); i++) {
            if (daily.getJSONObject(i).getString("date").compareTo(LocalDate.now().toString()) >= 0) days++;
        }
        return days;
    }

    /**
     * For example, max 28 and min 14 give "28°/14°", which is the format the screen's temperature
     * cells are compared against.
     */
    private static String minMax(JSONObject weather) throws Exception {
        return weather.getInt("max_temperature") + "°/" + weather.getInt("min_temperature") + "°";
    }

    /** Back: the screen finishes and is destroyed, and the dashboard resumes. */
    private void closeThroughBack(FieldWeatherActivity activity) {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        screenController.pause().stop().destroy();
        backToDashboard();
    }

    @Test
    public void theExtendedForecastShowsDaysPeriodsSourcesAndInfo() throws Exception {
        FieldWeatherActivity activity = openFieldWeather();
        ViewGroup bar = activity.findViewById(R.id.EWF_daily_weathers_bar);
        // The bar fills only after the forecast loads, so nothing is read before it has children.
        waitFor(() -> bar.getChildCount() > 0);
        JSONObject forecast = forecast();
        String today = LocalDate.now().toString(), tomorrow = LocalDate.now().plusDays(1).toString();

        // The days bar starts today.
        int days = daysFromToday(forecast);
        assertEquals(days, bar.getChildCount());
        JSONObject todayDaily = byKey(forecast.getJSONArray("daily_weathers"), "date", today);
        assertEquals(minMax(todayDaily), text(bar.getChildAt(0), R.id.DW_max_min_temp));
        // The heading is the "today" string plus the day of the month, for example "Today 7".
        assertEquals(context.getString(R.string.today) + " " + LocalDate.now().getDayOfMonth(), text(activity.getWindow().getDecorView(), R.id.EWF_day));

        // Tomorrow's row: its four periods, each with the first source's values and the other sources' rows.
        ListView list = activity.findViewById(R.id.EWF_extended_weather_list);
        // getView with a null convertView builds tomorrow's row directly from the adapter,
        // whatever is scrolled into view.
        View row = list.getAdapter().getView(1, null, list);
        JSONArray hours = byKey(forecast.getJSONArray("grouped_date_weathers"), "day", tomorrow).getJSONArray("grouped_weathers");
        int[] temperatures = {R.id.DW_min_max_temperature_dawn, R.id.DW_min_max_temperature_morning,
                R.id.DW_min_max_temperature_afternoon, R.id.DW_min_max_temperature_night};
        // The four period slots are filled in the order of grouped_weathers, and each shows the
        // first source's figures.
        for (int period = 0; period < 4; period++) {
            assertEquals(minMax(hours.getJSONObject(period).getJSONArray("weathers").getJSONObject(0)), text(row, temperatures[period]));
        }
        JSONArray night = hours.getJSONObject(3).getJSONArray("weathers");
        // The night's extra rows list the second and third sources, in that order, as ECMWF and
        // then WRF.
        assertTrue(texts(row.findViewById(R.id.DW_multi_source_weathers_container_night)).matches(
                "ECMWF\\|" + minMax(night.getJSONObject(1)) + "\\|.*WRF\\|" + minMax(night.getJSONObject(2)) + "\\|.*"));

        // A source's name opens its description; a period's button closes its sources.
        ((ViewGroup) row.findViewById(R.id.DW_multi_source_weathers_container_night)).getChildAt(0)
                .findViewById(R.id.SWR_name).performClick();
        assertTrue(dialogTexts().contains("European Centre model"));
        row.findViewById(R.id.DW_night_indicator).performClick();
        // A freshly built row still shows the night sources hidden, so the collapsed state is kept
        // outside the discarded view.
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.DW_multi_source_weathers_container_night_container).getVisibility());

        // The list runs to the bar's last day, and its last row shows too.
        assertEquals(days, list.getCount());
        // The last day's row must also build without failing.
        list.getAdapter().getView(days - 1, null, list);

        // A day of the bar selects it.
        bar.getChildAt(1).performClick();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.EWF_day).endsWith(" " + LocalDate.now().plusDays(1).getDayOfMonth()));
        assertEquals(1, list.getSelectedItemPosition());
        // Runs the main looper's pending work before the info dialogs are opened.
        shadowOf(Looper.getMainLooper()).idle();

        // The info buttons open their dialogs.
        int[][] infos = {{R.id.EWF_rainfall_info_button, R.string.rainfall_semaphore_description_title},
                {R.id.EWF_temperature_info_button, R.string.temperature_description_title},
                {R.id.EWF_humidity_info_button, R.string.humidity_description_title},
                {R.id.EWF_wind_gust_info_button, R.string.wind_gust_description_title},
                {R.id.EWF_sprayable_info_button, R.string.applicable_semaphore_description_title}};
        // Each pair is a button id and the title string its dialog must contain.
        for (int[] info : infos) {
            activity.findViewById(info[0]).performClick();
            assertTrue(dialogTexts().contains(context.getString(info[1])));
        }
        closeThroughBack(activity);
    }

    @Test
    public void aForecastYoungerThanSixHoursIsShownWithoutARequestAndAnOlderOneIsRenewed() throws Exception {
        signInNewUser("Grower");
        fieldId = newField("Alpha", -33.1, -61.2);
        GroupedExtendedWeather cached = new GroupedExtendedWeather(forecast());
        // 5 × 3,600,000 ms = 18,000,000 ms, which keeps the cached forecast within six hours.
        long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600_000L;
        cached.setUpdatedAt(fiveHoursAgo);
        // The forecast is stored before the dashboard opens, so the screen finds it on its first
        // load.
        LocalDataManager.getInstance().storeGroupedExtendedWeather(userId, fieldId, cached);
        openDashboard();
        waitForCard("Alpha");

        FieldWeatherActivity activity = openFromCard(R.id.FC_weather_section, FieldWeatherActivity.class);
        // Asserted without waiting: the bar is built from the cache at once, and the updating
        // indicator stays hidden.
        assertEquals(daysFromToday(cached.getJson()), ((ViewGroup) activity.findViewById(R.id.EWF_daily_weathers_bar)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.EWF_updating_indicator).getVisibility());
        // About half a second of looper runs and sleeps, giving any background request time to
        // land. The unchanged updatedAt then shows that none was stored.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(fiveHoursAgo, LocalDataManager.getInstance().getGroupedExtendedWeather(userId, fieldId).getUpdatedAt());

        // Seven hours old: shown, and renewed behind the updating bar.
        cached.setUpdatedAt(System.currentTimeMillis() - 7 * 3600_000L);
        LocalDataManager.getInstance().storeGroupedExtendedWeather(userId, fieldId, cached);
        closeThroughBack(activity);
        waitForCard("Alpha");
        activity = openFromCard(R.id.FC_weather_section, FieldWeatherActivity.class);
        assertEquals(daysFromToday(cached.getJson()), ((ViewGroup) activity.findViewById(R.id.EWF_daily_weathers_bar)).getChildCount());
        // The renewal is done once the cache's updatedAt falls within the last minute.
        waitFor(() -> System.currentTimeMillis() - LocalDataManager.getInstance().getGroupedExtendedWeather(userId, fieldId).getUpdatedAt() < 60_000);
    }

    @Test
    public void aRenewedForecastWithFewerDaysThanTheChosenOneRebuildsTheBar() throws Exception {
        signInNewUser("Grower");
        fieldId = newField("Alpha", -33.1, -61.2);
        GroupedExtendedWeather cached = new GroupedExtendedWeather(forecast());
        cached.setUpdatedAt(System.currentTimeMillis() - 7 * 3600_000L);
        LocalDataManager.getInstance().storeGroupedExtendedWeather(userId, fieldId, cached);
        openDashboard();
        waitForCard("Alpha");
        // The stub data is reloaded with only two days after today. The current user is added so
        // their session survives the restart, and the original data is restored in the finally
        // block.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8");
        JSONObject fewerDays = new JSONObject(data).put("extended_days_after_today", 2);
        fewerDays.getJSONArray("users").put(user);
        restartServer(fewerDays.toString());
        try {
            // AsyncTask work is held in this paused executor, so the last day can be selected
            // before the renewal answers, and runAll then releases it.
            PausedExecutorService network = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(network);
            FieldWeatherActivity activity = openFromCard(R.id.FC_weather_section, FieldWeatherActivity.class);
            ViewGroup bar = activity.findViewById(R.id.EWF_daily_weathers_bar);
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            // The renewal answers with the field's today and two days more.
            int days = bar.getChildCount();
            network.runAll();
            waitFor(() -> activity.findViewById(R.id.EWF_updating_indicator).getVisibility() == View.GONE);
            assertTrue(bar.getChildCount() < days);
            // After the rebuild, selecting day 1 of the shorter bar still shows tomorrow.
            bar.getChildAt(1).performClick();
            assertTrue(text(activity.getWindow().getDecorView(), R.id.EWF_day).endsWith(" " + LocalDate.now().plusDays(1).getDayOfMonth()));
        } finally {
            restartServer(data);
        }
    }

    // ---- Tab 1: the events calendar ----

    /** Registers a record on the server for the field, at noon of the day. */
    private void record(LocalDate day, double rainfall, boolean frost, boolean hail) throws Exception {
        // The record's date is the epoch millis of noon, in the device's zone, on that day.
        // Heatstroke, wind damage and other are fixed as false, false and empty.
        JSONObject record = new JSONObject().put("date", day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
                .put("rainfall", rainfall).put("frost", frost).put("hail", hail).put("heatstroke", false)
                .put("wind_damage", false).put("other", "");
        post("FarmApp/records/events/register", new JSONObject().put("field_id", fieldId).put("events_records", new JSONArray().put(record)));
    }

    private JSONArray serverRecords() {
        try {
            // Failures become unchecked, so callers, including a waitFor lambda, need not declare
            // them.
            return post("AgroApi/records/events/get", new JSONObject().put("field_id", fieldId)).getJSONArray("events_records");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The weather screen's second tab. */
    private FieldWeatherActivity openCalendar() throws Exception {
        FieldWeatherActivity activity = openFromCard(R.id.FC_weather_section, FieldWeatherActivity.class);
        ((SmartTabLayout) activity.findViewById(R.id.FWA_sliding_tabs)).getTabAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The shown month's cell of a day. */
    private static View cell(FieldWeatherActivity activity, int day) {
        EventsCalendarFragment events = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If several fragments match, the last one found wins.
            if (f instanceof EventsCalendarFragment) events = (EventsCalendarFragment) f;
        }
        CaldroidFragment calendar = (CaldroidFragment) events.getChildFragmentManager().getFragments().get(0);
        // The grid of the shown month is read from the calendar's fragments at the pager's current
        // item modulo 4.
        GridView grid = calendar.getFragments().get(calendar.getDateViewPager().getCurrentItem() % 4).getGridView();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Cells that are not VISIBLE are skipped, so only a shown cell with that day number
            // can match.
            if (cell.getVisibility() == View.VISIBLE && text(cell, R.id.RCCC_day).equals("" + day)) return cell;
        }
        throw new AssertionError("no day " + day);
    }

    /** A tap on a day of the shown month. */
    private static void tapDay(FieldWeatherActivity activity, int day) {
        View cell = cell(activity, day);
        GridView grid = (GridView) cell.getParent();
        // Delivers an item click at the cell's grid position, as a touch would; the idle that
        // follows lets the resulting dialog appear.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String totals(FieldWeatherActivity activity) {
        View root = activity.getWindow().getDecorView();
        // For example, "Accumulated rainfall of March=12.5 mm, Accumulated rainfall of <year>=…",
        // built from the two title and value pairs.
        return text(root, R.id.RCF_monthly_rainfall_title) + "=" + text(root, R.id.RCF_monthly_rainfall) + ", "
                + text(root, R.id.RCF_annual_rainfall_title) + "=" + text(root, R.id.RCF_annual_rainfall);
    }

    private String totals(LocalDate month, String monthly, String annual) {
        String of = context.getString(R.string.accumulated_rainfall_of) + " ";
        // The months array is indexed from 0, so January, with month value 1, reads entry 0.
        return of + context.getResources().getStringArray(R.array.months)[month.getMonthValue() - 1] + "=" + monthly
                + ", " + of + month.getYear() + "=" + annual;
    }

    private static int frameColor(View cell) {
        // The cell frame's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) cell.findViewById(R.id.RCCC_frame).getBackground()).getColor();
    }

    private static void click(FieldWeatherActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCalendarShowsTheRecordsAndTotalsOfTheMonthChosen() throws Exception {
        signInNewUser("Grower");
        fieldId = newField("Alpha", -33.1, -61.2);
        // Records go on the first of this month, on the 10th and 11th of the previous month, and
        // on the first of the same month a year earlier.
        LocalDate first = LocalDate.now().withDayOfMonth(1), previous = first.minusMonths(1), lastYear = first.minusYears(1);
        record(first, 12.5, false, true);
        record(previous.withDayOfMonth(10), 6.1, true, false);
        record(previous.withDayOfMonth(11), 14.2, false, false);
        record(lastYear, 30, false, false);
        openDashboard();
        waitForCard("Alpha");
        FieldWeatherActivity activity = openCalendar();

        // When the previous month is in the same year, the annual total is 12.5 + 6.1 + 14.2 =
        // 32.8. In January the previous month falls in last year, which leaves only 12.5.
        String annual = previous.getYear() == first.getYear() ? "32.8 mm" : "12.5 mm";
        waitFor(() -> totals(activity).equals(totals(first, "12.5 mm", annual)));
        View day = cell(activity, 1);
        assertEquals("12.5", text(day, R.id.RCCC_rainfall));
        assertEquals(context.getColor(R.color.intense_rain_color), frameColor(day));
        assertEquals(View.VISIBLE, day.findViewById(R.id.RCCC_hail).getVisibility());
        assertEquals(View.GONE, day.findViewById(R.id.RCCC_frost).getVisibility());

        // The arrows step by month, the year with them across January.
        click(activity, R.id.RCF_left_arrow);
        // The previous month totals 6.1 + 14.2 = 20.3. Across January its year, last year, also
        // holds the 30 record, so its annual total is 30 + 20.3 = 50.3.
        assertEquals(totals(previous, "20.3 mm", previous.getYear() == first.getYear() ? "32.8 mm" : "50.3 mm"), totals(activity));
        day = cell(activity, 10);
        assertEquals("6.1", text(day, R.id.RCCC_rainfall));
        assertEquals(context.getColor(R.color.moderate_rain_color), frameColor(day));
        assertEquals(View.VISIBLE, day.findViewById(R.id.RCCC_frost).getVisibility());
        click(activity, R.id.RCF_right_arrow);
        assertEquals(totals(first, "12.5 mm", annual), totals(activity));

        // The year selector: the same month a year earlier.
        ((Spinner) activity.findViewById(R.id.RCF_year_selector)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A year earlier, the month shows its 30 mm. The annual total is 30, unless the current
        // month is January, when last year also holds the previous month's records and reaches
        // 50.3.
        assertEquals(totals(lastYear, "30 mm", previous.getYear() == first.getYear() ? "30 mm" : "50.3 mm"), totals(activity));
        assertEquals("30", text(cell(activity, 1), R.id.RCCC_rainfall));
        closeThroughBack(activity);
    }

    /** Fills the register form (the latest dialog) and presses "register". */
    private static void register(String rainfall, boolean hail, boolean windDamage, String other) {
        AlertDialog form = (AlertDialog) latestDialog();
        ((EditText) form.findViewById(R.id.RRF_rainfall_input)).setText(rainfall);
        ((CheckBox) form.findViewById(R.id.RRF_hail_input)).setChecked(hail);
        ((CheckBox) form.findViewById(R.id.RRF_wind_damage_input)).setChecked(windDamage);
        ((EditText) form.findViewById(R.id.RRF_other_input)).setText(other);
        // Pressing "register" and then idling lets the form's result reach the calendar before the
        // test reads it.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPastDayTakesARecordAndAFutureDayIsRefused() throws Exception {
        signInNewUser("Grower");
        fieldId = newField("Alpha", -33.1, -61.2);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        record(first, 12.5, false, true);
        openDashboard();
        waitForCard("Alpha");
        FieldWeatherActivity activity = openCalendar();
        // The totals come from the server, so the test waits until the seeded 12.5 mm shows.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.RCF_monthly_rainfall).equals("12.5 mm"));

        // The form opens filled with the day's record; the new values replace it.
        tapDay(activity, 1);
        AlertDialog form = (AlertDialog) latestDialog();
        assertTrue(dialogTexts().startsWith(context.getString(R.string.enter_the_millimeters_of_rain_on)));
        assertEquals("12.5", ((EditText) form.findViewById(R.id.RRF_rainfall_input)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.RRF_hail_input)).isChecked());
        // The new values replace the day's record in place: the cell, the monthly total and the
        // server's single record all show 3.5.
        register("3.5", false, true, "Windy");
        View day = cell(activity, 1);
        assertEquals("3.5", text(day, R.id.RCCC_rainfall));
        assertEquals(View.VISIBLE, day.findViewById(R.id.RCCC_wind_damage).getVisibility());
        assertEquals(View.GONE, day.findViewById(R.id.RCCC_hail).getVisibility());
        assertEquals("3.5 mm", text(activity.getWindow().getDecorView(), R.id.RCF_monthly_rainfall));
        // The upload happens in the background, so the test waits for the server to hold the new
        // rainfall.
        waitFor(() -> serverRecords().optJSONObject(0).optDouble("rainfall") == 3.5);
        JSONObject saved = serverRecords().getJSONObject(0);
        assertTrue(saved.getBoolean("wind_damage") && !saved.getBoolean("hail") && saved.getString("other").equals("Windy"));

        // A later day: its dialog, and no form. (On 31 December the calendar offers no later day.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // When tomorrow falls in the next month, the calendar is first moved forward one month.
        if (tomorrow.getMonth() != LocalDate.now().getMonth()) click(activity, R.id.RCF_right_arrow);
        if (tomorrow.getDayOfYear() == 1) {
            // On 31 December the right arrow leaves the calendar on the current month, so the
            // totals are still this month's 3.5 mm.
            assertEquals(totals(LocalDate.now(), "3.5 mm", "3.5 mm"), totals(activity));
        } else {
            tapDay(activity, tomorrow.getDayOfMonth());
            assertTrue(dialogTexts().contains(context.getString(R.string.cannot_register_rainfall_title)));
        }
    }

    @Test
    public void withoutAConnectionARecordIsQueuedAndTheDashboardUploadsIt() throws Exception {
        signInNewUser("Grower");
        fieldId = newField("Alpha", -33.1, -61.2);
        openDashboard();
        waitForCard("Alpha");
        FieldWeatherActivity activity = openCalendar();
        int today = LocalDate.now().getDayOfMonth();
        // The port is kept so the server can be restarted at the same URL, with its state, after
        // the offline part.
        int port = URI.create(SERVER.url()).getPort();

        // No connection: the server is stopped, then started again on its port with its state.
        SERVER.stop();
        try {
            tapDay(activity, today);
            register("6", false, false, "");
            assertEquals("6", text(cell(activity, today), R.id.RCCC_rainfall));
            // Without a connection the record is shown in the cell at once and queued in the local
            // unsynchronized file, which the test waits to appear.
            waitFor(() -> LocalDataManager.getInstance().getEventsRecords(userId, fieldId, "unsynchronized-events-records.txt") != null);
        } finally {
            SERVER.start(port);
        }
        // While the server was down, nothing reached it.
        assertEquals(0, serverRecords().length());

        // Back on the dashboard, its fields load and the queued record goes up.
        closeThroughBack(activity);
        // The queue file empties once the dashboard uploads the record, and the server then holds
        // the 6 mm.
        waitFor(() -> LocalDataManager.getInstance().getEventsRecords(userId, fieldId, "unsynchronized-events-records.txt") == null);
        assertEquals(6, serverRecords().getJSONObject(0).getDouble("rainfall"), 0);
    }

    @Test
    public void aConsultantCannotChangeTheCalendar() throws Exception {
        signInNewUser("Owner");
        String ownerId = userId;
        fieldId = newField("Shared", -33.1, -61.2);
        signInNewUser("Consultant");
        // Permissions 0 shares the field as a consultant, and the confirm is sent as the
        // consultant, whose id userId now holds.
        JSONObject receiver = new JSONObject().put("email", user.getString("email")).put("permissions", 0);
        post("service/fields/share", new JSONObject().put("user_id", ownerId).put("field_id", fieldId)
                .put("receivers", new JSONArray().put(receiver)));
        post("FieldApi/fields/confirm", new JSONObject().put("user_id", userId).put("field_id", fieldId));
        openDashboard();
        waitForCard("Shared");
        FieldWeatherActivity activity = openCalendar();

        // Tapping even today gives the permissions dialog instead of the form.
        tapDay(activity, LocalDate.now().getDayOfMonth());
        assertTrue(dialogTexts().contains(context.getString(R.string.insufficient_permissions_modify_calendar)));
    }
}
