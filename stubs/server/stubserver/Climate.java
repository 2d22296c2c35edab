// Stand-in for the BoosterAgro app's backend, written from the app's code (webservices/*, models/*).
// Weather, rainfall and radar answers are computed, never random: the climate of a latitude band
// and month comes from data.json, and each day's deviation from it is a hash of place and date.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

final class Climate {
    static final long HOUR = 3_600_000L, DAY = 86_400_000L;
    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private final JSONObject data;

    Climate(JSONObject data) {
        this.data = data;
    }

    /** A value in [0,1) fixed by its keys (splitmix64 mixing). */
    static double noise(long... keys) {
        long h = 0x9E3779B97F4A7C15L;
        for (long k : keys) {
            h ^= k;
            h *= 0xBF58476D1CE4E5B9L;
            h ^= h >>> 31;
            h *= 0x94D049BB133111EBL;
            h ^= h >>> 29;
        }
        return (h >>> 11) * 0x1.0p-53;
    }

    static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** The app's gmt_offset unit is not stated; hours are used, minutes or seconds are recognised. */
    static int offsetHours(int v) {
        if (Math.abs(v) > 14 * 60) return Math.round(v / 3600f);
        if (Math.abs(v) > 14) return Math.round(v / 60f);
        return v;
    }

    JSONObject band(double lat) {
        JSONArray bands = data.optJSONArray("climate_bands");
        JSONObject last = null;
        for (int i = 0; bands != null && i < bands.length(); i++) {
            last = bands.optJSONObject(i);
            if (lat >= last.optDouble("lat_min", -91) && lat < last.optDouble("lat_max", 91)) return last;
        }
        return last;
    }

    /** One day at one place: the band's monthly climate plus a date-seeded anomaly. */
    final class Day {
        final long day;
        final double tMean, tRange, humBase, windBase, rain, anomaly, dirBase, pressure;
        final int rainBlock;

        Day(double lat, double lon, long day) {
            this.day = day;
            JSONArray m = band(lat).optJSONArray("monthly").optJSONArray(LocalDate.ofEpochDay(day).getMonthValue() - 1);
            long la = Math.round(lat * 10), lo = Math.round(lon * 10);
            tMean = m.optDouble(0);
            tRange = m.optDouble(1);
            double rainMm = m.optDouble(2), rainDays = Math.max(1, m.optDouble(3));
            anomaly = (noise(la, lo, day, 1) - 0.5) * 6 + (noise(la, lo, day - 1, 1) - 0.5) * 3;
            boolean wet = noise(la, lo, day, 2) < rainDays / 30.0;
            rain = wet ? rainMm / rainDays * (0.25 + 1.5 * noise(la, lo, day, 3)) : 0;
            rainBlock = (int) (noise(la, lo, day, 4) * 4);
            humBase = m.optDouble(4) + (wet ? 10 : 0) + (noise(la, lo, day, 5) - 0.5) * 10;
            windBase = m.optDouble(5) * (0.5 + noise(la, lo, day, 6));
            dirBase = noise(la, lo, day, 7) * 360;
            pressure = 1013 + (noise(la, lo, day, 8) - 0.5) * 16 - (wet ? 5 : 0);
        }

        double temp(int h) {
            return tMean + anomaly + tRange / 2 * Math.cos(2 * Math.PI * (h - 15) / 24.0) - (rainAt(h) > 0 ? 2 : 0);
        }

        double rainAt(int h) {
            return h / 6 == rainBlock ? rain / 6 : 0;
        }

        double hum(int h) {
            return Math.max(15, Math.min(100, humBase - (temp(h) - tMean - anomaly) * 2));
        }

        double wind(int h) {
            return windBase * (0.75 + 0.5 * Math.sin(Math.PI * h / 24.0));
        }

        int dir(int h) {
            return (int) Math.floorMod(Math.round(dirBase + h * 3), 360L);
        }
    }

    static String point(int degree) {
        return POINTS[(int) Math.floorMod(Math.round(degree / 22.5), 16L)];
    }

    static String workability(double rain6h, double wind, double hum) {
        if (rain6h >= 2 || wind >= 25) return "unworkable";
        if (rain6h > 0 || wind >= 15 || hum >= 92) return "caution";
        return "workable";
    }

    static int icon(double rain, double hum) {
        if (rain >= 10) return 15;
        if (rain >= 2) return 12;
        if (rain > 0) return 14;
        return hum < 45 ? 1 : hum < 60 ? 2 : hum < 70 ? 3 : hum < 80 ? 4 : hum < 90 ? 6 : 7;
    }

    /** CurrentWeather for a location at the given time (its local time from the gmt offset). */
    JSONObject current(double lat, double lon, int gmt, long now) throws JSONException {
        long local = now + offsetHours(gmt) * HOUR;
        int h = (int) (Math.floorMod(local, DAY) / HOUR);
        Day d = new Day(lat, lon, Math.floorDiv(local, DAY));
        double soFar = 0, block = 0;
        for (int i = 0; i <= h; i++) soFar += d.rainAt(i);
        for (int i = h / 6 * 6; i < h / 6 * 6 + 6; i++) block += d.rainAt(i);
        double t = d.temp(h), hum = d.hum(h), wind = d.wind(h);
        return Api.obj("updated_at", now, "temperature", Math.round(t), "workability", workability(block, wind, hum),
                "rainfall", r1(soFar), "wind_speed", Math.round(wind), "wind_direction_degree", d.dir(h),
                "wind_direction_point", point(d.dir(h)), "wind_gust", Math.round(wind * 1.5 + 4),
                "humidity", Math.round(hum), "pressure", Math.round(d.pressure), "dew_point", Math.round(t - (100 - hum) / 5),
                "icon_code", icon(block, hum));
    }

    /** GroupedExtendedWeather: days around today at the location, hours 0/6/12/18, one Weather per source. */
    JSONObject extended(double lat, double lon, int gmt, long now) throws JSONException {
        JSONArray sources = data.optJSONArray("weather_sources"), sourcesData = new JSONArray();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject s = sources.getJSONObject(i);
            sourcesData.put(Api.obj("source", s.getString("source"), "name", s.getString("name"),
                    "short_name", s.getString("short_name"), "color", s.getString("color")));
        }
        long today = Math.floorDiv(now + offsetHours(gmt) * HOUR, DAY);
        JSONArray daily = new JSONArray(), grouped = new JSONArray();
        for (long day = today - data.optInt("extended_days_before_today", 1); day <= today + data.optInt("extended_days_after_today", 10); day++) {
            Day d = new Day(lat, lon, day);
            double min = 99, max = -99, hum = 0;
            for (int h = 0; h < 24; h++) {
                min = Math.min(min, d.temp(h));
                max = Math.max(max, d.temp(h));
                hum += d.hum(h) / 24;
            }
            String date = LocalDate.ofEpochDay(day).toString();
            daily.put(Api.obj("date", date, "icon_code", icon(d.rain, hum), "min_temperature", Math.round(min),
                    "max_temperature", Math.round(max), "rainfall", r1(d.rain)));
            JSONArray hours = new JSONArray();
            for (int h0 = 0; h0 < 24; h0 += 6) {
                JSONArray weathers = new JSONArray();
                for (int i = 0; i < sources.length(); i++) weathers.put(weather(d, h0, sources.getJSONObject(i)));
                hours.put(Api.obj("hour", h0, "weathers", weathers));
            }
            grouped.put(Api.obj("day", date, "grouped_weathers", hours));
        }
        return Api.obj("latitude", lat, "longitude", lon, "updated_at", now, "sources_data", sourcesData,
                "daily_weathers", daily, "grouped_date_weathers", grouped);
    }

    private static JSONObject weather(Day d, int h0, JSONObject src) throws JSONException {
        double tb = src.optDouble("temp_bias", 0), rf = src.optDouble("rain_factor", 1), wf = src.optDouble("wind_factor", 1);
        double min = 99, max = -99, rain = 0, wind = 0, hum = 0;
        for (int h = h0; h < h0 + 6; h++) {
            min = Math.min(min, d.temp(h) + tb);
            max = Math.max(max, d.temp(h) + tb);
            rain += d.rainAt(h) * rf;
            wind += d.wind(h) * wf / 6;
            hum += d.hum(h) / 6;
        }
        int dir = d.dir(h0 + 3);
        return Api.obj("source", src.getString("source"), "min_temperature", Math.round(min), "max_temperature", Math.round(max),
                "workability", workability(rain, wind, hum), "rainfall", r1(rain), "wind_speed", Math.round(wind),
                "wind_direction_degree", dir, "wind_direction_point", point(dir), "humidity", Math.round(hum));
    }

    /** FieldLastRainfall's daily part: the 7 whole days before today at the location (dates are local midnights, ms). */
    JSONObject last7(double lat, double lon, int gmt, long now) throws JSONException {
        int off = offsetHours(gmt);
        long today = Math.floorDiv(now + off * HOUR, DAY);
        JSONArray daily = new JSONArray();
        double sum = 0;
        for (long day = today - 7; day < today; day++) {
            double r = r1(new Day(lat, lon, day).rain);
            sum += r;
            daily.put(Api.obj("date", day * DAY - off * HOUR, "rainfall", r));
        }
        return Api.obj("last_7_daily", daily, "last_7_days", r1(sum));
    }

    /** RadarTilesData: frame times as unix seconds (strings) on the step grid; observed up to now, forecast after. */
    JSONObject radar(long now) throws JSONException {
        JSONObject cfg = data.optJSONObject("radar");
        long step = (cfg == null ? 10 : cfg.optLong("step_minutes", 10)) * 60;
        int observed = cfg == null ? 9 : cfg.optInt("observed_frames", 9), forecast = cfg == null ? 18 : cfg.optInt("forecast_frames", 18);
        long t = now / 1000 / step * step;
        JSONArray cur = new JSONArray(), fc = new JSONArray();
        for (int i = observed - 1; i >= 0; i--) cur.put(String.valueOf(t - i * step));
        for (int i = 1; i <= forecast; i++) fc.put(String.valueOf(t + i * step));
        return Api.obj("current_tiles_dates", cur, "forecast_tiles_start_date", String.valueOf(t),
                "forecast_tiles_dates", fc, "updated_at", now);
    }
}
