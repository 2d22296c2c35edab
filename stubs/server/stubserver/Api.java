// Stand-in for the BoosterAgro app's backend, written from the app's code (webservices/*, models/*).
// Endpoint logic over an in-memory state (users, fields, memberships, crops, events records,
// orders, ad trackings) seeded from data.json. Every answer is a JSON object with "status";
// ids are strings. Callers hold no lock: call() is synchronized.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.function.Supplier;

final class Api {
    interface Handler { JSONObject run(JSONObject in) throws JSONException; }

    static final class User { String id, first, last, email, phone, password, administration; boolean active, contractors; int plan; }

    /** A field membership: role 0 consultant, 1 employee, 2 admin; pending until confirmed. */
    static final class Member { int perm; boolean confirmed; String sender; }

    static final class Field {
        String id, owner, name, city = "", state = "";
        double area, lat, lon;
        int gmt;
        final Map<String, Member> members = new LinkedHashMap<>(); // user id -> membership (the owner is not in it)
    }

    static final class Crop { String id, fieldId, lotName; int nameId; long planting; double lotArea; JSONArray polygon = new JSONArray(); }

    static final long DAY = Climate.DAY;
    final JSONObject data;
    final Climate climate;
    private final Supplier<String> base;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Field> fields = new LinkedHashMap<>();
    final Map<String, Crop> crops = new LinkedHashMap<>();
    final Map<String, TreeMap<String, JSONObject>> events = new HashMap<>();
    final List<JSONObject> trackings = new ArrayList<>(), orders = new ArrayList<>(), invitations = new ArrayList<>();
    int pixelHits;
    private long nextId = 1;
    private final Map<String, Handler> post = new HashMap<>(), get = new HashMap<>();

    Api(JSONObject data, Supplier<String> base) throws JSONException {
        this.data = data;
        this.base = base;
        this.climate = new Climate(data);
        seed();
        post.put("users/register", this::register);
        post.put("users/login", this::login);
        post.put("users/get", in -> user(in) == null ? err(540, "unknown user") : ok("user", userJson(user(in))));
        post.put("users/update", this::updateUser);
        post.put("AgroApi/fields/get", this::getFields);
        post.put("FieldApi/fields/add", this::addField);
        post.put("service/fields/update", this::updateField);
        post.put("FieldApi/fields/delete", this::deleteField);
        post.put("service/fields/share", this::share);
        post.put("FieldApi/fields/confirm", this::confirm);
        post.put("AgroApi/fields/members/get", this::getMembers);
        post.put("service/fields/members/update", this::updateMember);
        post.put("FieldApi/fields/members/delete", this::deleteMember);
        post.put("AgroApi/crops/get", this::getCrops);
        post.put("FieldApi/crops/add", this::addCrop);
        post.put("FieldApi/crops/update", this::updateCrop);
        post.put("FieldApi/crops/delete", in -> crops.remove(in.optString("crop_id")) == null ? err(404, "unknown crop") : ok());
        get.put("FieldApi/crops/names/get", this::cropNames);
        post.put("AgroApi/crops/greenIndex/get", this::greenIndex);
        get.put("FieldApi/crops/adversities", in -> ok("crops_adversities", data.optJSONArray("crops_adversities") == null ? new JSONArray() : data.optJSONArray("crops_adversities")));
        post.put("AgroApi/records/events/get", this::getEvents);
        post.put("FarmApp/records/events/register", this::registerEvents);
        post.put("AgroApi/weather/current/get", this::currentWeather);
        post.put("AgroApi/weather/extended/grouped", in -> ok("grouped_extended_weather", climate.extended(
                in.getDouble("latitude"), in.getDouble("longitude"), in.optInt("gmt_offset", 0), System.currentTimeMillis())));
        post.put("FarmApp/rainfall/accum/get", this::rainfall);
        get.put("FarmApp/radar/tiles/data", in -> ok("radar_tiles_data", climate.radar(System.currentTimeMillis())));
        get.put("FarmApp/orders/labors", this::labors);
        post.put("FarmApp/orders", this::order);
        get.put("FarmApp/screens/setups", this::screenSetup);
        post.put("FieldApi/advertisements/get", this::advertisement);
        post.put("service/advertisements/track", this::track);
        post.put("service/notifications/invitation/send", in -> { // keys of SendInvitationRequest
            invitations.add(obj("email", in.getString("email").trim(), "sender_first_name", in.optString("sender_first_name", ""),
                    "sender_last_name", in.optString("sender_last_name", ""), "date", System.currentTimeMillis()));
            return ok();
        });
    }

    // ---- plumbing ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject ok(Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "status";
        all[1] = 200;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return obj(all);
    }

    static JSONObject err(int status, String message) {
        return obj("status", status, "message", message);
    }

    boolean knows(String path) {
        return post.containsKey(path) || get.containsKey(path);
    }

    /** Version check (600), then the user check (540 for an unknown or inactive user_id), then the endpoint. */
    synchronized JSONObject call(String method, String path, JSONObject in) {
        Handler h = ("GET".equals(method) ? get : post).get(path);
        if (h == null) return err(405, "method not allowed");
        String version = in.optString("app_version", in.optString("version", ""));
        if (!version.isEmpty() && older(version, data.optString("minimum_app_version", "0"))) return err(600, "outdated app version");
        if (in.has("user_id") && !path.equals("users/register") && !path.equals("users/login")) {
            User u = users.get(in.optString("user_id"));
            if (u == null || (!u.active && !path.equals("users/get"))) return err(540, "unknown or inactive user");
        }
        try {
            return h.run(in);
        } catch (JSONException | DateTimeParseException e) {
            return err(400, "bad request: " + e.getMessage());
        }
    }

    synchronized JSONObject pixel(JSONObject query) {
        pixelHits++;
        return ok("hits", pixelHits);
    }

    static boolean older(String v, String min) {
        String[] a = v.trim().split("\\."), b = min.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) return x < y;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private void bump(String id) {
        try {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        } catch (NumberFormatException ignored) {
        }
    }

    String img(String name) {
        return base.get() + "images/" + name + ".png";
    }

    private static long date(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        return LocalDate.parse(String.valueOf(v)).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static String lang(JSONObject in, JSONObject data) {
        String l = in.optString("language", "");
        return l.isEmpty() ? data.optString("default_language", "en") : l;
    }

    /** texts: {lang: value}; the request's language, else the default one, else the first. */
    private Object[] pick(JSONObject texts, String lang) {
        for (String l : new String[]{lang, data.optString("default_language", "en")})
            if (texts.has(l)) return new Object[]{l, texts.opt(l)};
        String first = texts.keys().next();
        return new Object[]{first, texts.opt(first)};
    }

    // ---- seed ----

    private void seed() throws JSONException {
        JSONObject def = defaults();
        JSONArray a = data.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = newUser(o.getString("user_id"), o, def);
            u.password = o.optString("password", "");
            u.active = o.optBoolean("is_active", true);
            u.plan = o.optInt("plan_code", u.plan);
            u.administration = o.optString("administration", u.administration);
            u.contractors = o.optBoolean("show_contractors_tool", u.contractors);
        }
        a = data.optJSONArray("fields");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Field f = new Field();
            f.id = o.getString("field_id");
            f.owner = o.getString("owner");
            f.name = o.getString("name");
            f.area = o.optDouble("area", 0);
            f.lat = o.getDouble("latitude");
            f.lon = o.getDouble("longitude");
            f.city = o.optString("city", "");
            f.state = o.optString("state", "");
            locate(f, true);
            JSONArray m = o.optJSONArray("members");
            for (int j = 0; m != null && j < m.length(); j++) {
                JSONObject mo = m.getJSONObject(j);
                Member mem = new Member();
                mem.perm = mo.optInt("permissions", 0);
                mem.confirmed = mo.optBoolean("confirmed", true);
                mem.sender = mo.optString("sender", f.owner);
                f.members.put(mo.getString("user_id"), mem);
            }
            fields.put(f.id, f);
            bump(f.id);
        }
        a = data.optJSONArray("crops");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Crop c = new Crop();
            c.id = o.getString("crop_id");
            c.fieldId = o.getString("field_id");
            c.nameId = o.getInt("name_id");
            c.planting = date(o.get("planting_date"));
            setLot(c, o.getJSONObject("lot"), false);
            crops.put(c.id, c);
            bump(c.id);
        }
        a = data.optJSONArray("events_records");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            o.put("date", date(o.get("date")));
            upsertEvent(o.getString("field_id"), event(o));
        }
    }

    private JSONObject defaults() {
        return data.optJSONObject("user_defaults") == null ? new JSONObject() : data.optJSONObject("user_defaults");
    }

    private User newUser(String id, JSONObject o, JSONObject def) {
        User u = new User();
        u.id = id;
        u.first = o.optString("first_name", "");
        u.last = o.optString("last_name", "");
        u.email = o.optString("email", "").trim();
        u.phone = o.optString("phone_number", "");
        u.plan = def.optInt("plan_code", 0);
        u.administration = def.optString("administration", "");
        u.contractors = def.optBoolean("show_contractors_tool", false);
        users.put(id, u);
        bump(id);
        return u;
    }

    // ---- users ----

    private User user(JSONObject in) {
        return users.get(in.optString("user_id", ""));
    }

    private static JSONObject guard(User u, Field f) {
        return u == null ? err(540, "unknown user") : f == null ? err(404, "unknown field") : null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static JSONObject userJson(User u) {
        if (u == null) return null;
        return obj("user_id", u.id, "first_name", u.first, "last_name", u.last, "email", u.email,
                "phone_number", u.phone, "is_active", u.active);
    }

    private JSONObject register(JSONObject in) throws JSONException {
        String email = in.getString("email").trim(), password = in.getString("password");
        if (email.isEmpty() || password.isEmpty()) return err(400, "email and password are required");
        if (byEmail(email) != null) return err(525, "existing user");
        User u = newUser(newId(), in, defaults());
        u.password = password;
        u.active = true;
        return ok("user", userJson(u));
    }

    private JSONObject login(JSONObject in) throws JSONException {
        User u = byEmail(in.getString("email"));
        if (u == null || !u.password.equals(in.getString("password"))) return err(535, "incorrect credentials");
        return ok("user", userJson(u)); // an inactive user comes back with is_active false: the app shows 540
    }

    private JSONObject updateUser(JSONObject in) {
        User u = user(in);
        if (u == null) return err(540, "unknown user");
        String email = in.optString("email", u.email).trim();
        User other = byEmail(email);
        if (email.isEmpty() || (other != null && other != u)) return err(525, "existing user");
        u.first = in.optString("first_name", u.first);
        u.last = in.optString("last_name", u.last);
        u.phone = in.optString("phone_number", u.phone);
        u.email = email;
        return ok();
    }

    // ---- fields and members ----

    /** 2 for the owner, the membership's role for a confirmed member, -1 otherwise. */
    private static int perm(User u, Field f) {
        if (u.id.equals(f.owner)) return 2;
        Member m = f.members.get(u.id);
        return m != null && m.confirmed ? m.perm : -1;
    }

    private JSONObject fieldJson(Field f, String uid, String lang) {
        int perm = 2, members = 1;
        for (Map.Entry<String, Member> e : f.members.entrySet()) {
            if (e.getValue().confirmed) members++;
            if (e.getKey().equals(uid)) perm = e.getValue().perm;
        }
        JSONArray fc = new JSONArray();
        for (Crop c : crops.values())
            if (c.fieldId.equals(f.id)) fc.put(obj("name_id", c.nameId, "name", cropName(c.nameId, lang), "area", c.lotArea));
        return obj("field_id", f.id, "name", f.name, "city", f.city, "state", f.state, "area", f.area,
                "latitude", f.lat, "longitude", f.lon, "gmt_offset", f.gmt, "members", members, "permissions", perm, "crops", fc);
    }

    /** Fills city/state (when empty or forced) from the nearest place of the data file, and the gmt offset. */
    private void locate(Field f, boolean fill) {
        JSONArray places = data.optJSONArray("places");
        JSONObject best = null;
        double bestKm = data.optDouble("max_place_km", 150);
        for (int i = 0; places != null && i < places.length(); i++) {
            JSONObject p = places.optJSONObject(i);
            double dy = (p.optDouble("latitude") - f.lat) * 111.2;
            double dx = (p.optDouble("longitude") - f.lon) * 111.2 * Math.cos(Math.toRadians(f.lat));
            double km = Math.sqrt(dx * dx + dy * dy);
            if (km <= bestKm) {
                bestKm = km;
                best = p;
            }
        }
        if (fill || f.city.isEmpty())
            f.city = best != null ? best.optString("city") : String.format(Locale.US, "%.2f, %.2f", f.lat, f.lon);
        if (fill || f.state.isEmpty())
            f.state = best != null ? best.optString("state") : climate.band(f.lat).optString("name", "");
        f.gmt = best != null ? best.optInt("gmt_offset") : (int) Math.round(f.lon / 15);
    }

    private boolean nameTaken(String owner, String name, String except) {
        for (Field f : fields.values())
            if (f.owner.equals(owner) && !f.id.equals(except) && f.name.trim().equalsIgnoreCase(name.trim())) return true;
        return false;
    }

    private JSONObject getFields(JSONObject in) {
        User u = user(in);
        if (u == null || !u.active) return err(540, "unknown or inactive user");
        String lang = lang(in, data);
        JSONArray list = new JSONArray(), shared = new JSONArray();
        for (Field f : fields.values()) {
            Member m = f.members.get(u.id);
            if (f.owner.equals(u.id) || (m != null && m.confirmed)) list.put(fieldJson(f, u.id, lang));
            else if (m != null) {
                User s = users.get(m.sender);
                shared.put(obj("user_id", m.sender, "field_id", f.id, "field_name", f.name,
                        "sender_first_name", s == null ? "" : s.first, "sender_last_name", s == null ? "" : s.last, "permissions", m.perm));
            }
        }
        return ok("fields", list, "new_shared_fields", shared, "plan_code", u.plan,
                "administration", u.administration, "show_contractors_tool", u.contractors);
    }

    private JSONObject addField(JSONObject in) throws JSONException {
        User u = user(in);
        if (u == null) return err(540, "unknown user");
        Field f = new Field();
        f.name = in.getString("name").trim();
        f.lat = in.getDouble("latitude");
        f.lon = in.getDouble("longitude");
        f.area = in.optDouble("area", 0);
        if (f.name.isEmpty()) return err(400, "name is required");
        if (nameTaken(u.id, f.name, null)) return err(526, "existing field");
        f.id = newId();
        f.owner = u.id;
        f.city = in.optString("city", "").trim();
        f.state = in.optString("state", "").trim();
        locate(f, false);
        fields.put(f.id, f);
        return ok("field", fieldJson(f, u.id, lang(in, data)));
    }

    private JSONObject updateField(JSONObject in) throws JSONException {
        Field f = fields.get(in.optString("field_id"));
        if (f == null) return err(404, "unknown field");
        String name = in.optString("name", f.name).trim();
        if (name.isEmpty()) name = f.name;
        if (nameTaken(f.owner, name, f.id)) return err(526, "existing field");
        double lat = in.optDouble("latitude", f.lat), lon = in.optDouble("longitude", f.lon);
        boolean moved = lat != f.lat || lon != f.lon;
        f.name = name;
        f.lat = lat;
        f.lon = lon;
        f.area = in.optDouble("area", f.area);
        String city = in.optString("city", "").trim(), state = in.optString("state", "").trim();
        if (!city.isEmpty()) f.city = city;
        else if (moved) f.city = "";
        if (!state.isEmpty()) f.state = state;
        else if (moved) f.state = "";
        locate(f, false);
        return ok("field", fieldJson(f, f.owner, lang(in, data)));
    }

    private JSONObject deleteField(JSONObject in) {
        User u = user(in);
        Field f = fields.get(in.optString("field_id"));
        if (guard(u, f) != null) return guard(u, f);
        if (f.owner.equals(u.id)) {
            fields.remove(f.id);
            crops.values().removeIf(c -> c.fieldId.equals(f.id));
            events.remove(f.id);
        } else if (f.members.remove(u.id) == null) return err(404, "not a member of this field");
        return ok();
    }

    private JSONObject share(JSONObject in) throws JSONException {
        User u = user(in);
        Field f = fields.get(in.optString("field_id"));
        if (guard(u, f) != null) return guard(u, f);
        int own = perm(u, f);
        if (own < 0) return err(403, "not a member of this field");
        JSONArray receivers = in.getJSONArray("receivers"), results = new JSONArray();
        for (int i = 0; i < receivers.length(); i++) {
            JSONObject r = receivers.getJSONObject(i);
            String email = r.getString("email").trim();
            int p = Math.max(0, Math.min(2, r.optInt("permissions", 0)));
            if (p > own) return err(403, "a role above the sharer's own");
            User target = byEmail(email);
            if (target == null) {
                results.put(obj("email", email, "result_code", 2, "message", "email not registered"));
            } else if (target.id.equals(f.owner) || f.members.containsKey(target.id)) {
                results.put(obj("email", email, "result_code", 1, "message", "already a member"));
            } else {
                Member m = new Member();
                m.perm = p;
                m.sender = u.id;
                f.members.put(target.id, m);
                results.put(obj("email", email, "result_code", 0, "message", "field shared"));
            }
        }
        return ok("results", results);
    }

    private JSONObject confirm(JSONObject in) {
        User u = user(in);
        Field f = fields.get(in.optString("field_id"));
        if (u == null) return err(540, "unknown user");
        Member m = f == null ? null : f.members.get(u.id);
        if (m == null) return err(404, "no invitation to this field");
        m.confirmed = true;
        return ok();
    }

    private JSONObject getMembers(JSONObject in) {
        Field f = fields.get(in.optString("field_id"));
        if (f == null) return err(404, "unknown field");
        JSONArray list = new JSONArray();
        User owner = users.get(f.owner);
        if (owner != null) list.put(memberJson(owner, 2));
        for (Map.Entry<String, Member> e : f.members.entrySet()) {
            User m = users.get(e.getKey());
            if (m != null && e.getValue().confirmed) list.put(memberJson(m, e.getValue().perm));
        }
        return ok("field_members", list);
    }

    private static JSONObject memberJson(User u, int perm) {
        return obj("first_name", u.first, "last_name", u.last, "email", u.email, "permissions", perm);
    }

    private JSONObject updateMember(JSONObject in) throws JSONException {
        User u = user(in);
        Field f = fields.get(in.optString("field_id"));
        if (guard(u, f) != null) return guard(u, f);
        if (perm(u, f) < 2) return err(403, "only admins can change roles");
        User target = byEmail(in.getString("email"));
        int p = in.getInt("permissions");
        if (p < 0 || p > 2) return err(400, "permissions must be 0, 1 or 2");
        if (target != null && target.id.equals(f.owner)) return err(403, "the owner's role cannot change");
        Member m = target == null ? null : f.members.get(target.id);
        if (m == null) return err(404, "not a member of this field");
        m.perm = p;
        return ok("field_member", memberJson(target, p));
    }

    private JSONObject deleteMember(JSONObject in) throws JSONException {
        User u = user(in);
        Field f = fields.get(in.optString("field_id"));
        if (guard(u, f) != null) return guard(u, f);
        User target = byEmail(in.getString("email"));
        if (target != null && target.id.equals(f.owner)) return err(403, "the owner cannot be removed");
        if (target == null || !f.members.containsKey(target.id)) return err(404, "not a member of this field");
        if (perm(u, f) < 2 && !target.id.equals(u.id)) return err(403, "only admins can remove members");
        f.members.remove(target.id);
        return ok();
    }

    // ---- crops ----

    private JSONObject catalogue(int nameId) {
        JSONArray names = data.optJSONArray("crop_names");
        for (int i = 0; names != null && i < names.length(); i++)
            if (names.optJSONObject(i).optInt("name_id") == nameId) return names.optJSONObject(i);
        return null;
    }

    private String cropName(int nameId, String lang) {
        JSONObject c = catalogue(nameId);
        return c == null ? "" : String.valueOf(pick(c.optJSONObject("names"), lang)[1]);
    }

    private JSONObject cropNames(JSONObject in) {
        JSONArray names = data.optJSONArray("crop_names"), out = new JSONArray();
        for (int i = 0; names != null && i < names.length(); i++) {
            JSONObject c = names.optJSONObject(i);
            out.put(obj("name_id", c.optInt("name_id"), "name", String.valueOf(pick(c.optJSONObject("names"), lang(in, data))[1])));
        }
        return ok("crops_names", out);
    }

    private static String size(int w, int h) {
        return w > 0 && h > 0 ? "_" + w + "x" + h : "";
    }

    /** Crop JSON; campaign, variety, harvest date and yields are derived from the catalogue and the crop id. */
    private JSONObject cropJson(Crop c, String lang, int w, int h) {
        JSONObject cat = catalogue(c.nameId) == null ? new JSONObject() : catalogue(c.nameId);
        Field f = fields.get(c.fieldId);
        LocalDate pd = Instant.ofEpochMilli(c.planting).atZone(ZoneOffset.UTC).toLocalDate();
        int y = pd.getYear();
        String campaign = f != null && f.lat > 0 ? String.valueOf(y) : pd.getMonthValue() >= 7 ? y + "/" + (y + 1) : (y - 1) + "/" + y;
        JSONArray vars = cat.optJSONArray("varieties");
        long key = c.id.hashCode();
        String variety = vars == null || vars.length() == 0 ? "" : vars.optString((int) (Climate.noise(key, 1) * vars.length()));
        double yields = Math.round(cat.optDouble("yield_t_ha", 3) * (0.85 + 0.3 * Climate.noise(key, 2)) * 100) / 100.0;
        String color = cat.optString("color", "#7CB342").replace("#", "");
        return obj("crop_id", c.id, "campaign", campaign, "name_id", c.nameId, "name", cropName(c.nameId, lang),
                "variety", variety, "planting_date", c.planting, "harvest_date", c.planting + cat.optInt("cycle_days", 120) * DAY,
                "yields", yields, "lot", obj("name", c.lotName, "area", c.lotArea, "polygon", c.polygon,
                        "preview_url", img("lot-" + c.id + "-c" + color + size(w, h))));
    }

    /** Lot from a request: an empty polygon (or name, or area) keeps the crop's old one when keepOld. */
    private static void setLot(Crop c, JSONObject lot, boolean keepOld) throws JSONException {
        JSONArray poly = lot.optJSONArray("polygon"), clean = new JSONArray();
        for (int i = 0; poly != null && i < poly.length(); i++) {
            JSONObject p = poly.getJSONObject(i);
            clean.put(obj("latitude", p.getDouble("latitude"), "longitude", p.getDouble("longitude")));
        }
        String name = lot.optString("name", "").trim();
        double area = lot.optDouble("area", 0);
        if (!keepOld || !name.isEmpty()) c.lotName = name;
        if (!keepOld || clean.length() > 0) c.polygon = clean;
        if (!keepOld || area > 0) c.lotArea = area > 0 ? area : polygonHa(c.polygon);
    }

    private static double polygonHa(JSONArray p) {
        double a = 0, lat0 = p.length() > 0 ? p.optJSONObject(0).optDouble("latitude") : 0, k = Math.cos(Math.toRadians(lat0));
        for (int i = 0; i < p.length(); i++) {
            JSONObject s = p.optJSONObject(i), t = p.optJSONObject((i + 1) % p.length());
            a += s.optDouble("longitude") * k * 111320 * t.optDouble("latitude") * 110540
                    - t.optDouble("longitude") * k * 111320 * s.optDouble("latitude") * 110540;
        }
        return Math.round(Math.abs(a) / 2 / 10000 * 100) / 100.0;
    }

    private JSONObject getCrops(JSONObject in) {
        Field f = fields.get(in.optString("field_id"));
        if (f == null) return err(404, "unknown field");
        List<Crop> list = new ArrayList<>();
        for (Crop c : crops.values()) if (c.fieldId.equals(f.id)) list.add(c);
        list.sort((a, b) -> Long.compare(b.planting, a.planting));
        JSONArray out = new JSONArray();
        for (Crop c : list) out.put(cropJson(c, lang(in, data), in.optInt("width", 0), in.optInt("height", 0)));
        return ok("crops", out);
    }

    /** crops/add with field_id adds; with crop_id (REUSE) adds on that crop's field, reusing its lot. */
    private JSONObject addCrop(JSONObject in) throws JSONException {
        Crop c = new Crop(), old = null;
        if (in.has("field_id")) c.fieldId = in.getString("field_id");
        else if (in.has("crop_id")) {
            old = crops.get(in.getString("crop_id"));
            if (old == null) return err(404, "unknown crop");
            c.fieldId = old.fieldId;
            c.lotName = old.lotName;
            c.lotArea = old.lotArea;
            c.polygon = old.polygon;
        } else return err(400, "field_id or crop_id is required");
        if (!fields.containsKey(c.fieldId)) return err(404, "unknown field");
        c.nameId = in.getInt("name_id");
        if (catalogue(c.nameId) == null) return err(400, "unknown name_id");
        c.planting = in.getLong("planting_date");
        setLot(c, in.getJSONObject("lot"), old != null);
        c.id = newId();
        crops.put(c.id, c);
        return ok("crop", cropJson(c, lang(in, data), 0, 0));
    }

    private JSONObject updateCrop(JSONObject in) throws JSONException {
        Crop c = crops.get(in.optString("crop_id"));
        if (c == null) return err(404, "unknown crop");
        int nameId = in.getInt("name_id");
        if (catalogue(nameId) == null) return err(400, "unknown name_id");
        long planting = in.getLong("planting_date");
        setLot(c, in.getJSONObject("lot"), true);
        c.nameId = nameId;
        c.planting = planting;
        return ok("crop", cropJson(c, lang(in, data), 0, 0));
    }

    /** One image every interval_days days of the month asked for (year_month "yyyy-MM"), or of the last 30 days; none after today. */
    private JSONObject greenIndex(JSONObject in) {
        Crop c = crops.get(in.optString("crop_id"));
        if (c == null) return err(404, "unknown crop");
        long today = Math.floorDiv(System.currentTimeMillis(), DAY), from = today - 29, to = today;
        if (in.has("year_month")) {
            YearMonth ym = YearMonth.parse(in.optString("year_month"));
            from = ym.atDay(1).toEpochDay();
            to = Math.min(today, ym.atEndOfMonth().toEpochDay());
        }
        JSONObject cfg = data.optJSONObject("green_index") == null ? new JSONObject() : data.optJSONObject("green_index");
        int step = Math.max(1, cfg.optInt("interval_days", 5)), w = in.optInt("width", 0), h = in.optInt("height", 0);
        int[] lo = rgb(cfg.optString("low_color", "#A1887F")), hi = rgb(cfg.optString("high_color", "#1B5E20"));
        JSONObject cat = catalogue(c.nameId);
        double cycle = cat == null ? 120 : cat.optInt("cycle_days", 120);
        JSONArray out = new JSONArray();
        for (long d = from; d <= to; d++) {
            if (Math.floorMod(d + c.id.hashCode(), step) != 0) continue;
            double since = d - Math.floorDiv(c.planting, DAY);
            double v = since < 0 || since > cycle ? 0.1 : 0.1 + 0.8 * Math.sin(Math.PI * since / cycle);
            v = Math.max(0, Math.min(1, v + (Climate.noise(c.id.hashCode(), d) - 0.5) * 0.1));
            String hex = String.format("%02X%02X%02X", mix(lo[0], hi[0], v), mix(lo[1], hi[1], v), mix(lo[2], hi[2], v));
            String day = LocalDate.ofEpochDay(d).format(DateTimeFormatter.BASIC_ISO_DATE);
            out.put(obj("date", d * DAY + 14 * Climate.HOUR, "width", w > 0 ? w : 64, "height", h > 0 ? h : 64, "format", "png",
                    "image_url", img("gi-" + c.id + "-" + day + "-c" + hex + size(w, h))));
        }
        return ok("images", out);
    }

    static int[] rgb(String hex) {
        int v = Integer.parseInt(hex.replace("#", ""), 16);
        return new int[]{v >> 16 & 255, v >> 8 & 255, v & 255};
    }

    private static int mix(int a, int b, double t) {
        return (int) Math.round(a + (b - a) * t);
    }

    // ---- events records ----

    /** One record per field and day; the day is taken in this JVM's time zone, as the app keys its records. */
    private static JSONObject event(JSONObject r) throws JSONException {
        return obj("date", r.getLong("date"), "rainfall", r.getDouble("rainfall"), "frost", r.getBoolean("frost"),
                "hail", r.getBoolean("hail"), "heatstroke", r.getBoolean("heatstroke"),
                "wind_damage", r.getBoolean("wind_damage"), "other", r.optString("other", ""));
    }

    private void upsertEvent(String fieldId, JSONObject rec) {
        String day = Instant.ofEpochMilli(rec.optLong("date")).atZone(ZoneId.systemDefault()).toLocalDate().toString();
        events.computeIfAbsent(fieldId, k -> new TreeMap<>()).put(day, rec);
    }

    private JSONObject registerEvents(JSONObject in) throws JSONException {
        Field f = fields.get(in.optString("field_id"));
        if (f == null) return err(404, "unknown field");
        JSONArray list = in.getJSONArray("events_records");
        List<JSONObject> recs = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) recs.add(event(list.getJSONObject(i)));
        for (JSONObject r : recs) upsertEvent(f.id, r);
        return ok();
    }

    private JSONObject getEvents(JSONObject in) {
        Field f = fields.get(in.optString("field_id"));
        if (f == null) return err(404, "unknown field");
        JSONArray out = new JSONArray();
        for (JSONObject r : events.getOrDefault(f.id, new TreeMap<>()).values()) out.put(r);
        return ok("events_records", out);
    }

    // ---- weather ----

    private JSONObject currentWeather(JSONObject in) throws JSONException {
        JSONArray locations = in.getJSONArray("locations"), out = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject l = locations.getJSONObject(i);
            out.put(climate.current(l.getDouble("latitude"), l.getDouble("longitude"), l.optInt("gmtOffset", l.optInt("gmt_offset", 0)), now));
        }
        return ok("current_weathers", out);
    }

    /** Accumulated rainfall of the last 7 days at every field the server knows (the request names no user). */
    private JSONObject rainfall(JSONObject in) throws JSONException {
        if (!in.optString("interval", "last_7_days").equals("last_7_days")) return err(400, "only last_7_days is available");
        JSONArray out = new JSONArray();
        long now = System.currentTimeMillis();
        for (Field f : fields.values()) {
            JSONObject r = climate.last7(f.lat, f.lon, f.gmt, now);
            out.put(obj("field_name", f.name, "latitude", f.lat, "longitude", f.lon,
                    "last_7_daily", r.get("last_7_daily"), "last_7_days", r.get("last_7_days")));
        }
        JSONArray colors = data.optJSONArray("rainfall_ref_colors");
        return ok("ref_colors", obj("last_7_days", colors == null ? new JSONArray() : colors), "rainfall", out);
    }

    // ---- market, screens, advertising ----

    private JSONObject find(String list, String key, String value) {
        JSONArray a = data.optJSONArray(list);
        for (int i = 0; a != null && i < a.length(); i++)
            if (a.optJSONObject(i).optString(key).equals(value)) return a.optJSONObject(i);
        return null;
    }

    private JSONObject labors(JSONObject in) throws JSONException {
        JSONArray list = data.optJSONArray("labors"), out = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject l = list.getJSONObject(i);
            Object[] t = pick(l.getJSONObject("texts"), lang(in, data));
            JSONObject tx = (JSONObject) t[1];
            out.put(obj("labor_code", l.getString("labor_code"), "name", tx.optString("name"), "description", tx.optString("description"),
                    "chat_message", tx.optString("chat_message"), "ref_color", l.optString("ref_color", "#2E7D32"),
                    "image_url", img(l.optString("image", "labor-" + l.getString("labor_code"))), "web_url", l.optString("web_url", ""),
                    "agent_phone", l.optString("agent_phone", ""), "language", t[0], "updated_at", l.optLong("updated_at", 0)));
        }
        return ok("labors", out);
    }

    private JSONObject order(JSONObject in) {
        User u = user(in);
        if (u == null) return err(540, "unknown user");
        String code = in.optString("labor_code", ""), id = newId();
        if (find("labors", "labor_code", code) == null) return err(404, "unknown labor_code");
        orders.add(obj("order_id", id, "user_id", u.id, "labor_code", code, "date", System.currentTimeMillis()));
        return ok("order_id", id);
    }

    private JSONObject screenSetup(JSONObject in) throws JSONException {
        JSONObject s = find("screen_setups", "screen", in.optString("screen"));
        if (s == null) return err(404, "unknown screen");
        Object[] t = pick(s.getJSONObject("texts"), lang(in, data));
        JSONObject tx = (JSONObject) t[1];
        JSONObject out = obj("screen", s.getString("screen"), "language", t[0], "icon_url", img(s.optString("icon", s.getString("screen") + "-icon")),
                "updated_at", s.optLong("updated_at", 0));
        for (String k : new String[]{"name", "title", "subtitle", "info_popup_title", "info_popup_body", "action_popup_body"})
            out.put(k, tx.optString(k, ""));
        return ok("screen_setup", out);
    }

    private JSONObject advertisement(JSONObject in) throws JSONException {
        JSONObject a = find("advertisements", "screen", in.optString("screen"));
        if (a == null) return err(404, "no advertisement for this screen");
        JSONArray images = a.optJSONArray("images"), urls = new JSONArray();
        for (int j = 0; images != null && j < images.length(); j++) urls.put(img(images.getString(j)));
        return ok("advertisement", obj("screen", a.getString("screen"), "image_urls", urls,
                "redirect_url", a.optString("redirect_url", ""), "updated_at", a.optLong("updated_at", 0)));
    }

    /** Records the trackings and hands back one pixel URL of this server per tracking (they answer 200). */
    private JSONObject track(JSONObject in) throws JSONException {
        JSONArray list = in.getJSONArray("trackings"), urls = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            String screen = t.getString("screen");
            long date = t.getLong("date");
            trackings.add(obj("user_id", in.optString("user_id", ""), "screen", screen, "date", date));
            urls.put(base.get() + "advertisements/pixel?screen=" + URLEncoder.encode(screen, StandardCharsets.UTF_8) + "&date=" + date);
        }
        return ok("tracking_urls", urls);
    }
}
