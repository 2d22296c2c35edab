// Stand-in for the BoosterAgro app's backend, written from the app's code (webservices/*, models/*).
// HTTP side on the JDK's com.sun.net.httpserver: every API answer is HTTP 200 with a JSON object
// body whose "status" carries the outcome; images (GET /images/<name>.png) are solid-colour PNGs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})$"), COLOR = Pattern.compile("-c([0-9A-Fa-f]{6})(?=$|[-_])");
    private final Api api;
    private final String auth;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService pool;
    private volatile int port;

    /** State seeded from the data file's JSON text. */
    public StubServer(String dataJson) {
        try {
            JSONObject data = new JSONObject(dataJson);
            api = new Api(data, this::url);
            auth = data.optString("authorization", "Basic WU9VUl9VU0VSTkFNRTpZT1VSX1BBU1NXT1JE");
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad data file: " + e.getMessage(), e);
        }
    }

    /** Reads the file named by the system property stubserver.data (default stubs/server/data.json). */
    public static StubServer fromDataFile() {
        Path p = Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
        try {
            return new StubServer(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + p.toAbsolutePath(), e);
        }
    }

    /** Binds 127.0.0.1 (0 = a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) return this.port;
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", this::handle);
        s.start();
        server = s;
        this.port = s.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) {
        StubServer s = fromDataFile();
        try {
            s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
            System.out.println(s.url());
            Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
            new CountDownLatch(1).await();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("images/") || path.startsWith("app/radar")) {
                image(ex, path);
                return;
            }
            JSONObject out;
            if (path.equals("advertisements/pixel")) out = api.pixel(query(ex));
            else if (!api.knows(path)) out = Api.err(404, "unknown endpoint " + path);
            else if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) out = Api.err(401, "bad Authorization header");
            else {
                JSONObject in = null;
                if ("GET".equals(method)) in = query(ex);
                else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    try {
                        in = new JSONObject(text.isEmpty() ? "{}" : text);
                    } catch (JSONException ignored) {
                    }
                }
                out = in == null ? Api.err(400, "body is not a JSON object") : api.call(method, path, in);
            }
            send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, "application/json; charset=utf-8", Api.err(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JSONObject query(HttpExchange ex) {
        JSONObject q = new JSONObject();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                q.put(decode(k), decode(v));
            } catch (JSONException ignored) {
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * images/<name>.png: size from a trailing _WxH (default 64x64), colour from a -cRRGGBB token,
     * else from the data file's image_colors, else from the name's hash. Radar tiles are 256x256 transparent.
     */
    private void image(HttpExchange ex, String path) throws IOException {
        if (!path.endsWith(".png")) {
            send(ex, "application/json; charset=utf-8", Api.err(404, "images are .png").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] png = pngs.computeIfAbsent(path, p -> {
            if (p.startsWith("app/")) return png(256, 256, 0);
            String name = p.substring("images/".length(), p.length() - 4);
            int w = 64, h = 64;
            Matcher m = SIZE.matcher(name);
            if (m.find()) {
                w = Math.max(1, Math.min(1024, Integer.parseInt(m.group(1))));
                h = Math.max(1, Math.min(1024, Integer.parseInt(m.group(2))));
                name = name.substring(0, m.start());
            }
            Matcher c = COLOR.matcher(name);
            JSONObject colors = api.data.optJSONObject("image_colors");
            int rgb;
            if (c.find()) rgb = Integer.parseInt(c.group(1), 16);
            else if (colors != null && colors.has(name)) rgb = Integer.parseInt(colors.optString(name).replace("#", ""), 16);
            else rgb = java.awt.Color.HSBtoRGB((float) Climate.noise(name.hashCode()), 0.45f, 0.75f);
            return png(w, h, 0xFF000000 | rgb);
        });
        send(ex, "image/png", png);
    }

    private static byte[] png(int w, int h, int argb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
