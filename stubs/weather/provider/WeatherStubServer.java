// Stand-in for the weather provider and the IP-location service (ip-api.com), which can't be had:
// a plain HTTP server on 127.0.0.1 that answers the weather library from a data folder.
//
// Data folder:
//   locations.json        [{"key","name","latitude","longitude","timeZone"}, ...]
//   ip.json               {"lat","lon","city","country"}   (absent -> 404)
//   <key>_weather.json    {"current":{CurrentWeather fields}, "hourly":[HourlyWeather...], "daily":[DailyForecast...]}
//                         (JSON names = the model field names; times in epoch seconds)
// Files are read on every request, so a test may change them while the server runs.
//
// Requests:
//   GET /locations?lat=L&lon=L   -> the nearest location object (404 when there is none)
//   GET /locations?q=TEXT        -> array of the locations whose name contains TEXT (case-insensitive)
//   GET /weather/<key>/<section> -> "current" object, "hourly" or "daily" array (404 when missing)
//   GET http://ip-api.com/json   -> ip.json (as an HTTP proxy: http.proxyHost/http.proxyPort point here)
package weather.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherStubServer {
    private final File dataDir;
    private final HttpServer server;

    private WeatherStubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WeatherStubServer start(File dataDir) {
        try {
            WeatherStubServer s = new WeatherStubServer(dataDir);
            System.setProperty("weather.api.url", "http://127.0.0.1:" + s.getPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public File getDataDir() {
        return dataDir;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("weather.api.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = null;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/json")) {
                body = read("ip.json");
            } else if (path.equals("/locations")) {
                body = locations(q);
            } else if (path.startsWith("/weather/")) {
                String[] parts = path.split("/");
                String all = parts.length == 4 ? read(parts[2] + "_weather.json") : null;
                Object section = all == null ? null : new JSONObject(all).opt(parts[3]);
                body = section == null ? null : section.toString();
            }
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String locations(Map<String, String> q) throws Exception {
        String text = read("locations.json");
        if (text == null) return null;
        JSONArray all = new JSONArray(text);
        if (q.containsKey("q")) {
            String needle = q.get("q").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (o.optString("name").toLowerCase(Locale.ROOT).contains(needle)) found.put(o);
            }
            return found.toString();
        }
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        JSONObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            double dLat = o.getDouble("latitude") - lat;
            double dLon = o.getDouble("longitude") - lon;
            double dist = dLat * dLat + dLon * dLon;
            if (dist < bestDist) {
                bestDist = dist;
                best = o;
            }
        }
        return best == null ? null : best.toString();
    }

    private String read(String name) throws IOException {
        File f = new File(dataDir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
