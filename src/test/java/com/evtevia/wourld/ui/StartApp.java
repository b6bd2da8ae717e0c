/*
 * Drives the real app end to end under Robolectric and saves what its main screen draws. A stub
 * weather server is started first on a time-shifted copy of the sample files; then the location
 * permission is granted and one WeatherService instance is registered as the bind target, so
 * MainActivity talks to that instance. Each later step waits through run() for the state the next
 * step needs: a main fragment with a page, then a GPS request, then non-empty weather text. Only
 * after that is the window laid out and drawn to a PNG.
 */
package com.evtevia.wourld.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evtevia.wourld.TestWeather;
import com.evtevia.wourld.services.WeatherService;
import com.speedox.wourld.weatherapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;

import weather.provider.WeatherStubServer;

/**
 * The start command (README): runs the app in its host, Robolectric, on the sample data in
 * stubs/data (its times moved to the present), with the device at the first sample place, and
 * writes the main screen to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Robolectric's application object; the permission grant, the service binding and the location
     * manager all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherService service;
    private MainActivity activity;

    @Test
    public void start() throws Exception {
        WeatherStubServer server = WeatherStubServer.start(sampleMovedToNow());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is created before the activity so the binder registered below exists when
        // the activity binds; run() also hands this same instance to the wait helper.
        service = Robolectric.buildService(WeatherService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The unit setup screen may be the first fragment shown; pressing its done button lets the
        // flow reach the main fragment.
        if (top() instanceof SetupUnitValueFragment) {
            top().getView().findViewById(R.id.btn_done).performClick();
        }
        run(() -> top() instanceof MainFragment && ((MainFragment) top()).getCurrentFragment() != null);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The simulated fix must come after the app has registered a GPS request; a location
        // simulated earlier would reach no listener.
        run(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.51);
        location.setLongitude(-0.13);
        shadowOf(manager).simulateLocation(location);
        // Non-empty weather text on the current page is taken as the sign that data for the
        // simulated place has arrived.
        run(() -> ((MainFragment) top()).getCurrentFragment().getView()
                .findViewById(R.id.text_weather) != null
                && ((android.widget.TextView) ((MainFragment) top()).getCurrentFragment().getView()
                .findViewById(R.id.text_weather)).length() > 0);

        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 1080×1920 makes the view tree match the bitmap size;
        // native graphics mode (class annotation) lets draw() produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so the file lands under the directory the test runs
        // from.
        File out = new File("target/start-screen.png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("START SCREEN: " + out);
        server.stop();
    }

    /** A temporary copy of stubs/data: the current record now, the hours from this hour, the days from today. */
    private static File sampleMovedToNow() throws Exception {
        File dir = Files.createTempDirectory("weather").toFile();
        // Epoch seconds, the unit every timestamp below is written in.
        long now = System.currentTimeMillis() / 1000;
        // stubs/data must exist relative to the working directory; every file in it is copied, and
        // only weather files are rewritten.
        for (File f : new File("stubs/data").listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (f.getName().endsWith("_weather.json")) {
                JSONObject all = new JSONObject(text);
                all.getJSONObject("current").put("epochDateTime", now);
                JSONArray hourly = all.getJSONArray("hourly");
                // One shift for all hourly entries keeps their spacing and puts the first one on
                // the whole hour of now; e.g. now = 10000 gives 10000 − 2800 = 7200, so a first
                // entry at 3600 shifts everything by 3600.
                long hours = now - now % 3600 - hourly.getJSONObject(0).getLong("epochDateTime");
                for (int i = 0; i < hourly.length(); i++) {
                    JSONObject hour = hourly.getJSONObject(i);
                    hour.put("epochDateTime", hour.getLong("epochDateTime") + hours);
                }
                JSONArray daily = all.getJSONArray("daily");
                ZoneId zone = ZoneId.of(daily.getJSONObject(0).getString("timeZone"));
                // Days between the first day's local date and today in that zone; if the first day
                // is three days back, days = 3.
                long days = ChronoUnit.DAYS.between(Instant.ofEpochSecond(daily.getJSONObject(0).getLong("time"))
                        .atZone(zone).toLocalDate(), LocalDate.now(zone));
                for (int i = 0; i < daily.length(); i++) {
                    for (String key : new String[]{"time", "sunrise", "sunset"}) {
                        JSONObject day = daily.getJSONObject(i);
                        // Adding days to a zoned time keeps each local clock time, so sunrise and
                        // sunset stay at the same hour even across an offset change.
                        day.put(key, Instant.ofEpochSecond(day.getLong(key)).atZone(zone).plusDays(days).toEpochSecond());
                    }
                }
                text = all.toString();
            }
            // The copy keeps the original file name so the server finds it as before.
            Files.write(new File(dir, f.getName()).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    private Fragment top() {
        // The fragment now in the main container; it changes as the flow moves on, so it is looked
        // up on every call.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private void run(BooleanSupplier condition) {
        // Passes a handler that ignores every intent, so only the condition decides when waiting
        // stops.
        TestWeather.waitFor(activity, service, intent -> { }, condition);
    }
}
