/*
 * Robolectric tests that launch MainActivity against the server from TestWeather and check how the
 * home place is chosen and shown: from a GPS fix, from the IP answer after a denied permission,
 * from a recent stored home, and after a fix far away. They also cover the network and no-data
 * dialogs, the ongoing notification and the daily warning alarm. Each test starts its own server
 * and WeatherService, and the private waitFor drives the app while counting home lookups in
 * homeRequests.
 */
package com.evtevia.wourld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bstech.weatherlib.models.LocationModel;
import com.evtevia.wourld.TestWeather;
import com.evtevia.wourld.receiver.AlarmReceiver;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.karumi.dexter.DexterActivity;
import com.speedox.wourld.weatherapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import weather.provider.WeatherStubServer;

/** The home location (job 2) and the two notifications (jobs 12-14), driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance is null until init runs, so init must have happened before this test object is
     * built.
     */
    private final AppPreferences prefs = AppPreferences.getInstance();
    private WeatherStubServer server;
    private WeatherService service;
    private MainActivity activity;
    /**
     * Counted by waitFor for each home lookup intent that carries the "home" tag.
     */
    private int homeRequests;

    @Before
    public void setUp() {
        server = TestWeather.start();
        // Both values are stored before the service or activity is created.
        prefs.putBoolean("setup_unit_value", false);
        // Celsius, so temperatures read as the raw values, e.g. "30".
        prefs.putBoolean("is_celsius_unit", true);
        service = Robolectric.buildService(WeatherService.class).create().get();
        // Binding to WeatherService from the app gets this same instance, the one waitFor feeds
        // started intents to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // Each test stops the server it started.
        server.stop();
    }

    @Test
    public void fixFromTheLocationProviderBecomesTheHomeWeather() throws Exception {
        // A fix at Hanoi's coordinates makes HN the home, and its page shows 30 in °C.
        WeatherFragment home = homeAt(21.03, 105.85, "Sunny");
        assertEquals("30", home.textTemperature.getText().toString());
        assertEquals("HN", storedHome().getLocationKey());
        assertEquals("Hanoi", prefs.getString("cur_city_name", ""));
    }

    @Test
    public void deniedPermissionTakesThePlaceFromTheIpLookup() {
        // Without the permission a DexterActivity is started; it is then built from that intent.
        launch(false);
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The denial goes to the Dexter activity as if the user refused fine location.
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denied for good: the permission dialog, whose cancel goes on to the IP lookup.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // London comes from ip.json.
        homeShows("Rain");
        assertEquals("London, United Kingdom", main().textLocation.getText().toString());
    }

    @Test
    public void noNetworkShowsTheNetworkDialog() {
        // No active network, so AppUtils.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(true);
        assertEquals(app.getString(R.string.msg_network_not_found), dialogMessage());
    }

    @Test
    public void aLookupThatFailsTwiceTriesTheIpOnceThenShowsNoData() throws Exception {
        // An empty location list, so no lookup can match a place.
        Files.write(new File(server.getDataDir(), "locations.json").toPath(), "[]".getBytes());
        launch(true);
        fix(21.03, 105.85);
        waitFor(() -> app.getString(R.string.msg_no_data).equals(dialogMessage()));
        // An extra half second lets any further lookup arrive before counting.
        long later = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(2, homeRequests); // the fix, then the IP place
        // Nothing is stored as home when every lookup failed.
        assertNull(prefs.getString("home_location_model", null));
    }

    @Test
    public void anIpAnswerWithoutAPlaceShowsNoData() throws Exception {
        Files.write(new File(server.getDataDir(), "locations.json").toPath(), "[]".getBytes());
        // An IP answer with no coordinates or city.
        Files.write(new File(server.getDataDir(), "ip.json").toPath(), "{\"status\":\"fail\"}".getBytes());
        launch(true);
        fix(21.03, 105.85);
        waitFor(() -> app.getString(R.string.msg_no_data).equals(dialogMessage()));
        // The loading view is hidden by the time the dialog is up.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void homeFoundWithinAMinuteIsReused() throws Exception {
        // Stored as JSON with the home tag and a timestamp of now, so it counts as found within a
        // minute.
        LocationModel home = new LocationModel("LDN", "London, United Kingdom", null, 0);
        home.setTag("home");
        prefs.putString("home_location_model", AppUtils.toJson(home));
        prefs.putLong("last_time_get_home_location", System.currentTimeMillis());
        launch(true);
        homeShows("Rain");
    }

    @Test
    public void aFixFarFromHomeLooksUpTheNewPlace() throws Exception {
        homeAt(21.03, 105.85, "Sunny");
        // The location button; the fix that follows is London's.
        main().getView().findViewById(R.id.btn_location).performClick();
        fix(51.51, -0.13);
        homeShows("Rain");
        assertEquals("LDN", storedHome().getLocationKey());
    }

    @Test
    public void ongoingNotificationFollowsItsSwitch() {
        homeAt(21.03, 105.85, "Sunny");
        MainFragment main = main();
        NotificationSettingFragment settings = openNotificationSettings();
        settings.switchNotification.performClick();
        waitFor(() -> notification(WeatherService.NOTIFICATION_ID) != null);
        Notification n = notification(WeatherService.NOTIFICATION_ID);
        // The title is the temperature with its unit, two spaces, then the city.
        assertEquals("30°C  Hanoi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sunny", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        ((ViewGroup) main.switchTemperature).getChildAt(1).performClick(); // °F
        // 30 °C is 30 × 9 / 5 + 32 = 86 °F.
        waitFor(() -> "86°F  Hanoi".equals(notification(WeatherService.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE)));
        settings.switchNotification.performClick();
        // Turning the switch off again removes the notification.
        waitFor(() -> notification(WeatherService.NOTIFICATION_ID) == null);
    }

    @Test
    public void warningAlarmSetAtFirstStartListsTheWarningsWhileTheyApply() {
        // London has rain probability 80 and 5 °C, so the umbrella and coat warnings apply.
        homeAt(51.51, -0.13, "Rain");
        // Set before the alarm fires, and checked on the channel below.
        prefs.putBoolean("enable_notification_vibrate", false);
        // set once, at the very first start: 7:00 every 24 hours
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm is scheduled by this point.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        // Repeats every 24 hours.
        assertEquals(24 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        // Runs what the receiver posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notification(AlarmReceiver.NOTIFICATION_ID);
        // The 80% and the 5°C come from London's data.
        assertEquals("Take an umbrella: rain probability 80%\nWear a coat: 5°C",
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId());
        assertFalse(channel.shouldVibrate());
        assertTrue(channel.getSound() != null);

        // the next day no warning applies: the day's notification goes
        prefs.putBoolean("enable_umbrella", false);
        prefs.putBoolean("enable_coat", false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier warning notification is gone.
        assertNull(notification(AlarmReceiver.NOTIFICATION_ID));
    }

    private void launch(boolean permission) {
        if (permission) {
            // Granted before the activity is created.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        activity = Robolectric.setupActivity(MainActivity.class);
        // Waits until MainFragment is on top and shows a page.
        waitFor(() -> main() != null && main().getCurrentFragment() != null);
    }

    private WeatherFragment homeAt(double lat, double lon, String weatherText) {
        launch(true);
        fix(lat, lon);
        return homeShows(weatherText);
    }

    /** A fix once the activity has asked the provider for updates. */
    private void fix(double lat, double lon) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Waits for a GPS request, so a listener is there to receive the simulated fix.
        waitFor(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(manager).simulateLocation(location);
    }

    private WeatherFragment homeShows(String weatherText) {
        // Reads the current page's weather text again on each pass.
        waitFor(() -> weatherText.equals(main().getCurrentFragment().textWeather.getText().toString()));
        return main().getCurrentFragment();
    }

    private NotificationSettingFragment openNotificationSettings() {
        // Opens notification settings from the main screen's nav item.
        main().getView().findViewById(R.id.nav_notification).performClick();
        waitFor(() -> top() instanceof NotificationSettingFragment);
        return (NotificationSettingFragment) top();
    }

    private LocationModel storedHome() throws Exception {
        return AppUtils.parseLocationModel(prefs.getString("home_location_model", null));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // AlertDialog shows its message in android.R.id.message; with no dialog the result is
        // null.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private Fragment top() {
        // layout_main holds whichever screen is on top.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private MainFragment main() {
        // Null while another fragment is on top, so callers wait for it before chaining on it.
        return top() instanceof MainFragment ? (MainFragment) top() : null;
    }

    /** Counts the home lookups sent to WeatherService while the app runs. */
    private void waitFor(BooleanSupplier condition) {
        TestWeather.waitFor(activity, service, intent -> {
            if ("action_weather_home".equals(intent.getAction())
                    && "home".equals(((LocationModel) intent.getSerializableExtra("LocationModel")).getTag())) {
                homeRequests++;
            }
        }, condition);
    }
}
