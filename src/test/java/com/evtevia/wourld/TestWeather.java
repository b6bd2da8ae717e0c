/*
 * Test helpers around WeatherStubServer. start writes a fresh temp folder with a weather file per
 * place, a locations list and an IP answer, then starts the server on it. waitFor pumps
 * Robolectric (started services, the main looper, a draw pass and real time) until a condition
 * holds. put edits one section of a place's data between steps, and assertNow checks time text
 * that may lag by a minute.
 */
package com.evtevia.wourld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.evtevia.wourld.services.WeatherService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.LongFunction;

import weather.provider.WeatherStubServer;

/** Starts the weather provider stand-in on a temp data folder holding Hanoi ("HN") and London ("LDN"). */
public class TestWeather {

    public static WeatherStubServer start() {
        try {
            // A new folder per call, so tests never see each other's edits.
            File dir = Files.createTempDirectory("weather").toFile();
            JSONArray locations = new JSONArray();
            // Hanoi: 30° now, range 25..33, rain probability 10; London below uses 5°, range 2..7
            // and rain 80.
            locations.put(place(dir, "HN", "Hanoi, Vietnam", 21.03, 105.85, "Asia/Ho_Chi_Minh",
                    new double[]{30, 25, 33, 22, 10, 1012, 15}, "NE", "Sunny", 1, new int[]{70, 20, 8}, 10));
            locations.put(place(dir, "LDN", "London, United Kingdom", 51.51, -0.13, "Europe/London",
                    new double[]{5, 2, 7, 1, 8, 1000, 20}, "SW", "Rain", 12, new int[]{90, 90, 1}, 80));
            // Lists both places with key, name, coordinates and time zone.
            write(new File(dir, "locations.json"), locations.toString());
            // The IP answer gives London's coordinates and names.
            write(new File(dir, "ip.json"), new JSONObject().put("lat", 51.51).put("lon", -0.13)
                    .put("city", "London").put("country", "United Kingdom").toString());
            return WeatherStubServer.start(dir);
        } catch (Exception e) {
            // Checked exceptions become unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs what the app started on the service (each intent shown to {@code started} first),
     * background results and frames (a drawn frame moves the drawer's slide on), at least once and
     * until the condition holds; fails after 10 s.
     */
    public static void waitFor(Activity activity, WeatherService service, Consumer<Intent> started, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // A do-while, so at least one pass runs even if the condition already holds.
        do {
            // Checked at the start of each pass, so a pass begun before the deadline still
            // finishes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent intent;
            // Robolectric only records started services, so each one is shown to started and then
            // handed to the service by hand, until none is left.
            while ((intent = shadowOf(activity).getNextStartedService()) != null) {
                started.accept(intent);
                service.onStartCommand(intent, 0, 0);
            }
            // Moves the main looper's clock 20 ms on, running whatever is due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A draw onto a 1x1 bitmap makes the window's views draw on each pass.
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            // Gives background threads 20 ms of real time between passes.
            LockSupport.parkNanos(20_000_000L);
        } while (!condition.getAsBoolean());
    }

    /** What a screen drawn just before shows for now: the time now, or a minute ago if a minute turned since. */
    public static void assertNow(LongFunction<String> format, String shown) {
        long now = System.currentTimeMillis();
        // Trace: a screen showing "10:41" checked at 10:42:03 matches the minute before and
        // passes; otherwise it must equal the text for now.
        if (!shown.equals(format.apply(now - 60000))) {
            assertEquals(format.apply(now), shown);
        }
    }

    /** Replaces "current", "hourly" or "daily" of a location's data. */
    public static void put(WeatherStubServer s, String key, String section, Object json) {
        try {
            File f = new File(s.getDataDir(), key + "_weather.json");
            // A missing file starts from an empty object, so only the given section ends up in it.
            JSONObject all = f.isFile() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
            write(f, all.put(section, json).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // d = temperature, min, max, dewPoint, visibility, pressure, windSpeed; n = humidity, cloudCover, uvIndex
    private static JSONObject place(File dir, String key, String name, double lat, double lon, String tz,
                                    double[] d, String wind, String text, int icon, int[] n, int rain) throws Exception {
        // Epoch seconds, as the data files use.
        long now = System.currentTimeMillis() / 1000;
        JSONObject current = new JSONObject().put("epochDateTime", now).put("timeZone", tz)
                .put("temperature", d[0]).put("minTemperature", d[1]).put("maxTemperature", d[2]).put("dewPoint", d[3])
                .put("visibility", d[4]).put("pressure", d[5]).put("windSpeed", d[6]).put("windDirection", wind)
                .put("weatherText", text).put("weatherIcon", icon)
                .put("humidity", n[0]).put("cloudCover", n[1]).put("uvIndex", n[2]);
        JSONArray hourly = new JSONArray();
        for (int i = 0; i < 72; i++) {
            // 72 hours starting at the top of the current hour: now at 8700 s gives 7200, 10800,
            // and so on.
            hourly.put(new JSONObject().put("epochDateTime", now - now % 3600 + i * 3600L).put("timeZone", tz)
                    .put("temperature", d[0] + i % 5).put("icon", icon).put("weatherText", text).put("rainProbability", rain));
        }
        // Midnight today in the place's own zone, not the device's.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(tz));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        JSONArray daily = new JSONArray();
        for (int i = 0; i < 10; i++) {
            long t = day.getTimeInMillis() / 1000;
            // Integer division, so rain 80 gives precipitation 8 and rain 10 gives 1; sunrise and
            // sunset sit 6 and 18 hours after midnight.
            daily.put(new JSONObject().put("time", t).put("timeZone", tz).put("weatherIcon", icon)
                    .put("maxTemperature", d[2] + i % 3).put("minTemperature", d[1] + i % 3).put("summary", text)
                    .put("precipitation", rain / 10).put("thunderstormProbability", 0).put("cloudCover", n[1])
                    .put("moonPhase", "Full").put("windSpeed", d[6]).put("windDirection", wind)
                    .put("sunrise", t + 6 * 3600).put("sunset", t + 18 * 3600)
                    .put("rainProbability", rain).put("snowProbability", 0));
            // Calendar steps by calendar day, so each entry stays at local midnight across a clock
            // change.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        write(new File(dir, key + "_weather.json"), new JSONObject().put("current", current)
                .put("hourly", hourly).put("daily", daily).toString());
        // The entry that goes into locations.json.
        return new JSONObject().put("key", key).put("name", name).put("latitude", lat).put("longitude", lon).put("timeZone", tz);
    }

    private static void write(File f, String text) throws Exception {
        // Replaces any earlier content.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
