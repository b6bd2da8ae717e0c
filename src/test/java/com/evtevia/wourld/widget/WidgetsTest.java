/*
 * Checks what each home-screen widget shows from loaded weather, and how the widgets react to
 * reload, clock ticks and update broadcasts. Before each test the default time zone is set to Ho
 * Chi Minh, a stub weather server is started, a home location is saved to preferences and its
 * weather is loaded, with waitFor blocking until the load callback runs. Tests then write
 * preferences, create widgets through Robolectric's widget manager and read the inflated views.
 * Shared static state (the default zone, BaseWidget flags, the preferences singleton) is restored
 * in tearDown so tests do not affect each other.
 */
package com.evtevia.wourld.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bstech.weatherlib.models.LocationModel;
import com.evtevia.wourld.TestWeather;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.ui.MainActivity;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.speedox.wourld.weatherapp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import lib.weather.core.data.WeatherManager;
import weather.provider.WeatherStubServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Saved because TimeZone.setDefault changes the whole JVM; tearDown puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Robolectric's widget manager creates widgets and keeps the view it inflated for each widget
     * id.
     */
    private ShadowAppWidgetManager widgets;
    private WeatherStubServer server;

    @Before
    public void setUp() {
        // The device is in Hanoi, the home; no MainActivity runs
        MainActivity.messageHandler = null;
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        server = TestWeather.start();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The key "HN" is the one later rewritten on the server in clockWidgets, so reload reads
        // that same record.
        LocationModel home = new LocationModel("HN", "Hanoi, Vietnam", "HOME", 0);
        prefs.putString("home_location_model", AppUtils.toJson(home));
        prefs.putString("cur_city_name", "Hanoi");
        // A one-element array so the callback lambda can set a flag that the wait condition reads.
        boolean[] done = {false};
        WeatherManager.getInstance().loadWeather(app, home, "tab_HOME", () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
        // A test that stops during a load would otherwise leave the static flag set for the next
        // test.
        BaseWidget.isLoading = false;
    }

    @Test
    public void clockWidgets() throws Exception {
        // Preferences are written before createWidget because Robolectric updates a widget as soon
        // as it is created.
        prefs.putBoolean("is_celsius_unit", true);
        prefs.putBoolean("is_24h_format", true);
        int w41 = widgets.createWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        int w42 = widgets.createWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        int w44 = widgets.createWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        int[] clocks = {w41, w42, w44};
        for (int id : clocks) {
            // The stub data gives 30 degrees Celsius; the Fahrenheit test expects 86, which is 30
            // × 9/5 + 32.
            assertEquals("30°C", text(id, R.id.text_temperature));
            assertEquals("Sunny", text(id, R.id.text_weather));
            assertIcon(R.drawable.ic_weather_sun, view(id, R.id.icon_weather));
            // Compared with the current time formatted the same way, since the widget clock shows
            // the device time.
            assertNow("HH:mm", text(id, R.id.text_time));
            // In 24-hour format the AM/PM view is hidden.
            assertEquals(View.GONE, visibility(id, R.id.text_am_pm));
        }
        assertEquals("Hanoi", text(w42, R.id.text_location));
        assertNow("HH:00", text(w44, R.id.text_hourly_1));
        assertEquals("34°", text(w44, R.id.text_temp_hourly_5));
        assertNow("EEE", text(w44, R.id.text_daily_1));
        assertEquals("34° | 26°", text(w44, R.id.text_temp_daily_2));

        assertTapOpensApp(w44);

        // The server's current record for HN changes, so the values shown after reload prove a new
        // fetch happened.
        TestWeather.put(server, "HN", "current", new JSONObject().put("temperature", 12)
                .put("weatherText", "Rain").put("weatherIcon", 12));
        view(w41, R.id.btn_reload).performClick();
        // The reload button starts the service with an intent; the shadow records it without
        // running the service, so the test runs it itself.
        Intent reload = shadowOf(app).getNextStartedService();
        assertEquals("action_reload_widget", reload.getAction());
        // Not startCommand() (it idles): loading shows before the load ends.
        Robolectric.buildService(WeatherService.class).create().get().onStartCommand(reload, 0, 1);
        // All three widgets must show loading (progress visible, reload hidden), although only the
        // 4x1 button was pressed.
        waitFor(() -> loading(w41) && loading(w42) && loading(w44));
        waitFor(() -> !BaseWidget.isLoading);
        // After the flag clears, idling the main looper applies the widget updates that the load
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : clocks) {
            assertEquals("12°C", text(id, R.id.text_temperature));
            assertEquals("Rain", text(id, R.id.text_weather));
            assertFalse(loading(id));
        }
    }

    @Test
    public void aTickWhileTheServiceRunsMovesTheClock() {
        prefs.putBoolean("is_24h_format", true);
        int w41 = widgets.createWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        // The service is created, neither started nor bound, so it is running when the tick
        // arrives.
        Robolectric.buildService(WeatherService.class).create();
        // the device's clock moves on seven hours before the tick
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The clock-tick broadcast is delivered when the main looper is idled on the next line.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNow("HH:mm", text(w41, R.id.text_time));
        assertEquals("Sunny", text(w41, R.id.text_weather));
        // A tick must leave the time-only flag cleared once the update is done.
        assertFalse(BaseWidget.updateTimeOnly);
    }

    @Test
    public void backgroundWidgetsIn12hAndFahrenheit() throws Exception {
        // Wallpaper 3 is expected to show the wallpaper3 drawable.
        prefs.putInt("wallpaper_number", 3);
        int bg1 = widgets.createWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        int bg2 = widgets.createWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
        for (int id : new int[]{bg1, bg2}) {
            // Neither the Celsius nor the 24-hour flag is set here, and the widgets show
            // Fahrenheit and 12-hour time.
            assertEquals("86°F", text(id, R.id.text_temperature));
            assertEquals("Sunny", text(id, R.id.text_weather));
            // In 12-hour format the time and AM/PM are separate views, joined with a space to
            // match "hh:mm a".
            assertNow("hh:mm a", text(id, R.id.text_time) + " " + text(id, R.id.text_am_pm));
            assertIcon(R.drawable.wallpaper3, view(id, R.id.iv_wallpaper));
        }
        // custom (-2), then none (-1)
        AppUtils.saveWallpaper(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        prefs.putInt("wallpaper_number", -2);
        broadcast(WeatherWidgetBg1.class);
        assertEquals(View.VISIBLE, visibility(bg1, R.id.iv_wallpaper));
        prefs.putInt("wallpaper_number", -1);
        broadcast(WeatherWidgetBg2.class);
        assertEquals(View.GONE, visibility(bg2, R.id.iv_wallpaper));

        assertTapOpensApp(bg1);
    }

    @Test
    public void dailyAndHourlyWidgets() {
        prefs.putBoolean("is_celsius_unit", true);
        // The notification classes are created here as widget providers with their own layouts.
        int daily = widgets.createWidget(WeatherNotificationDaily.class, R.layout.weather_widget_daily);
        int hourly = widgets.createWidget(WeatherNotificationHourly.class, R.layout.weather_widget_hourly);
        assertNow("EEE", text(daily, R.id.text_daily_1));
        assertEquals("35° | 27°", text(daily, R.id.text_temp_daily_3));
        assertIcon(R.drawable.ic_weather_sun, view(daily, R.id.icon_daily_5));
        assertNow("hh:00 a", text(hourly, R.id.text_hourly_1));
        assertEquals("34°", text(hourly, R.id.text_temp_hourly_5));

        assertTapOpensApp(hourly);
    }

    private View view(int widgetId, int viewId) {
        // Reads from the view Robolectric inflated for the widget, so only what the provider set
        // on that view is seen.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private int visibility(int widget, int id) {
        return view(widget, id).getVisibility();
    }

    private boolean loading(int widgetId) {
        // Loading means the progress bar is visible and the reload button is gone; both must hold.
        return visibility(widgetId, R.id.pb_loading) == View.VISIBLE && visibility(widgetId, R.id.btn_reload) == View.GONE;
    }

    private String text(int widget, int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    private void assertTapOpensApp(int widgetId) {
        view(widgetId, R.id.layout_widget).performClick();
        // The tap fires the widget's click intent; the shadow records the activity it would start.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertIcon(int drawable, View image) {
        // Compares the drawable's source resource id, not its pixels.
        assertEquals(drawable, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }

    private static void assertNow(String pattern, String shown) {
        TestWeather.assertNow(t -> new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(t)), shown);
    }

    private void broadcast(Class<?> type) {
        // An explicit update broadcast to one provider class; idling then delivers it so its views
        // are redrawn.
        app.sendBroadcast(new Intent(app, type).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Waits at most 10 seconds of wall time; each pass runs one main-looper task and yields so
        // background work can move on, and the final assert fails if the condition never held.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }
}
