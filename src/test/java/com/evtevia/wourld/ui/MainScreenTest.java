/*
 * Drives MainActivity under Robolectric against a stub weather server started for each test. It
 * checks the first-run unit setup, the home page's fields, colors and warnings, the navigation
 * drawer and the back-to-exit flow. setUp grants location permission and registers a directly
 * created WeatherService as the binder for binds to that component, so the activity and the test
 * share one in-process service. Tests that need a loaded home page go through openHome, which
 * writes the home location and unit preferences before the activity is built. Waits go through
 * waitFor, and top() reads whichever fragment fills the main container.
 */
package com.evtevia.wourld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bstech.weatherlib.models.LocationModel;
import com.evtevia.wourld.TestWeather;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.speedox.wourld.weatherapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import weather.lib.core.utils.WeatherUtils;
import weather.provider.WeatherStubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Started by TestWeather.start() in setUp and stopped in tearDown after the main looper has
     * been drained.
     */
    private WeatherStubServer server;
    /**
     * Shared preference store: tests seed it before the activity is built and read it back after
     * UI actions to see what the screens stored.
     */
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Set only by openHome; the back test uses it to run pause, stop and destroy by hand.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Assigned as a side effect inside openHome's wait condition, so it stays null in tests that
     * never call openHome.
     */
    private MainFragment main;
    private WeatherService service;

    @Before
    public void setUp() {
        server = TestWeather.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(WeatherService.class).create().get();
        // Any bind to WeatherService by component now receives this instance's binder, so the
        // activity and waitFor work with the same service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeatherService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // runs ButterKnife's posted click re-enabling
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void firstStartShowsUnitSetupThenMainScreen() {
        // No preferences are seeded here, so the unit setup screen is expected on top instead of
        // the main screen.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(top() instanceof SetupUnitValueFragment);
        ((ViewGroup) top().getView().findViewById(R.id.switch_temperature)).getChildAt(0).performClick();
        top().getView().findViewById(R.id.btn_done).performClick();
        waitFor(() -> top() instanceof MainFragment);
        assertTrue(prefs.getBoolean("is_celsius_unit", false));
        // Done also clears the setup flag; the other tests set it to false themselves so they skip
        // this screen.
        assertFalse(prefs.getBoolean("setup_unit_value", true));
    }

    @Test
    public void homePageShowsEveryFieldInCelsiusThenFahrenheit() {
        WeatherFragment page = openHome("HN", "Asia/Ho_Chi_Minh", true);
        // texts joins the fields with '|' in argument order; these are the stub's values for HN
        // with Celsius chosen.
        assertEquals("30|°C|25 ~ 33|22°C|Sunny|Wind NE, 15 km/h|70%|10.0 km|20%|8|1012 mb", texts(page.textTemperature,
                page.textTempUnit, page.textTempMinMax, page.textDewPoint, page.textWeather, page.textWind,
                page.textHumidity, page.textVisibility, page.textCloudCover, page.textUVIndex, page.textPressure));
        // Date, time and the first daily row's day label must equal the current time formatted in
        // the page's zone; openHome was passed true, so time uses the 24-hour HH:mm pattern.
        assertNow("Asia/Ho_Chi_Minh", "EEEE|HH:mm|EEE",
                texts(page.textDate, page.textTime, page.rvDaily.getChildAt(0).findViewById(R.id.text_day)));
        // The stub data yields 72 hourly rows and 10 daily rows.
        assertEquals(72, page.rvHourly.getAdapter().getItemCount());
        assertEquals(10, page.rvDaily.getAdapter().getItemCount());
        // The daily chart must be laid out at exactly the height of the daily list.
        assertEquals(page.dailyChart.getHeight(), page.rvDaily.getHeight());
        // HN's look: sun text color, plain degree circle and sunset background, in contrast to the
        // cool set the London test expects.
        assertLook(page, R.color.color_sun, R.drawable.circle, R.drawable.bg_sunset);
        // With default thresholds no warning applies to HN, so the whole warning block is hidden.
        assertEquals(View.GONE, page.layoutWarning.getVisibility());

        ((ViewGroup) main.switchTemperature).getChildAt(1).performClick();
        // Clicking the second child of the switch (Fahrenheit) redraws the same page: 30°C becomes
        // 86°F, 25 ~ 33 becomes 77 ~ 91, and the 22°C dew point becomes 72°F.
        assertEquals("86|°F|77 ~ 91|72°F", texts(page.textTemperature, page.textTempUnit, page.textTempMinMax, page.textDewPoint));
    }

    @Test
    public void warningsFollowTheirThresholdsAndOpenTheirSettings() {
        // false selects Fahrenheit and 12-hour time, so the clock is split into hh:mm and a
        // separate AM/PM label.
        WeatherFragment page = openHome("LDN", "Europe/London", false);
        assertLook(page, R.color.color_cool, R.drawable.circle_cool, R.drawable.bg_rain);
        assertNow("Europe/London", "hh:mm|a", texts(page.textTime, page.textAmPm));
        // Umbrella and coat shown, low and high temperature warnings hidden, read by shown as
        // "1100".
        assertEquals("1100", shown(page.needUmbrella, page.needCoat, page.warningLowTemp, page.warningHighTemp));
        assertEquals("Rain probability 80%", texts(page.textRainProbability));

        // Thresholds are lowered and the umbrella warning is turned off; updateWarnings re-reads
        // them on the live page without relaunching.
        prefs.putInt("value_coat_temp", 4);
        prefs.putInt("value_low_temp", 5);
        prefs.putBoolean("enable_umbrella", false);
        page.updateWarnings();
        // Only the low-temperature warning remains visible.
        assertEquals("0010", shown(page.needUmbrella, page.needCoat, page.warningLowTemp, page.warningHighTemp));

        // Tapping the warning block must navigate to the feature settings screen.
        page.layoutWarning.performClick();
        waitFor(() -> top() instanceof FeatureSettingFragment);
    }

    @Test
    public void drawerOpensClosesSharesAndSendsFeedback() {
        openHome("HN", "Asia/Ho_Chi_Minh", true);
        openDrawer();
        main.getView().findViewById(R.id.nav_share_app).performClick();
        // Share starts a chooser intent, after which the drawer must close without another click.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        waitFor(() -> !main.drawerLayout.isDrawerOpen(Gravity.START));
        openDrawer();
        // Feedback starts a SENDTO mail intent whose subject is the app name.
        main.getView().findViewById(R.id.nav_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        WeatherFragment page = openHome("HN", "Asia/Ho_Chi_Minh", true);
        openDrawer();
        // The first back only closes the open drawer; the second back, with the drawer closed,
        // shows the exit dialog instead of finishing at once.
        activity.onBackPressed();
        waitFor(() -> !main.drawerLayout.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Confirming and then draining the main looper must leave the activity finishing.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // a page update queued as the app closes is dropped with the page
        page.onCurrentWeather(weather.app.data.helper.WeatherDataHelper.getCurrentWeather(activity), new LocationModel("HN", "HN", "HOME", 0));
        // The lifecycle is run to destroy and the looper drained after the late update, so any
        // work posted by that update runs against the torn-down page.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeds a HOME location with the given key and zone, records its fetch time as now, skips unit
     * setup and sets both Celsius and 24-hour format from celsius24h. It then builds and sets up
     * the activity and waits until MainFragment's current page counts as loaded, assigning main
     * along the way.
     */
    private WeatherFragment openHome(String key, String zone, boolean celsius24h) {
        LocationModel home = new LocationModel(key, key, "HOME", 0);
        home.timeZone = zone;
        prefs.putString("home_location_model", AppUtils.toJson(home));
        prefs.putLong("last_time_get_home_location", System.currentTimeMillis());
        prefs.putBoolean("setup_unit_value", false);
        prefs.putBoolean("is_celsius_unit", celsius24h);
        prefs.putBoolean("is_24h_format", celsius24h);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> top() instanceof MainFragment && (main = (MainFragment) top()).getCurrentFragment() != null
                && loaded(main.getCurrentFragment()));
        return main.getCurrentFragment();
    }

    /**
     * A page counts as loaded once its weather text is non-empty and both lists have at least one
     * laid-out child view, not just a non-zero adapter count.
     */
    private static boolean loaded(WeatherFragment page) {
        return page.textWeather.length() > 0 && page.rvHourly.getChildCount() > 0 && page.rvDaily.getChildCount() > 0;
    }

    private void openDrawer() {
        main.getView().findViewById(R.id.btn_nav).performClick();
        waitFor(() -> main.drawerLayout.isDrawerOpen(Gravity.START));
    }

    /**
     * Text color is compared with the resolved color resource; the two icons are compared by the
     * resource id that Robolectric's drawable shadow records for their drawables.
     */
    private void assertLook(WeatherFragment page, int color, int circle, int background) {
        assertEquals(activity.getColor(color), page.textTemperature.getCurrentTextColor());
        assertEquals(circle, shadowOf(page.iconDegree.getDrawable()).getCreatedFromResId());
        assertEquals(background, shadowOf(page.iconWeather.getDrawable()).getCreatedFromResId());
    }

    /**
     * TestWeather.assertNow supplies times in milliseconds; t / 1000 turns them into the seconds
     * that WeatherUtils.formatTime is given here.
     */
    private static void assertNow(String zone, String pattern, String shown) {
        TestWeather.assertNow(t -> WeatherUtils.formatTime(zone, t / 1000, pattern), shown);
    }

    /**
     * Joins the texts with '|' and no leading separator: "30" and "°C" give "30|°C".
     */
    private static String texts(TextView... views) {
        StringBuilder s = new StringBuilder();
        for (TextView view : views) s.append(s.length() > 0 ? "|" : "").append(view.getText());
        return s.toString();
    }

    /** 1 for each shown view. */
    private static String shown(View... views) {
        StringBuilder s = new StringBuilder();
        // INVISIBLE and GONE both count as 0.
        for (View view : views) s.append(view.getVisibility() == View.VISIBLE ? 1 : 0);
        return s.toString();
    }

    /**
     * Reads whichever fragment currently occupies the main container.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    /**
     * Every wait hands the activity, the shared service and an intent handler that does nothing to
     * TestWeather.waitFor, together with the condition.
     */
    private void waitFor(BooleanSupplier condition) {
        TestWeather.waitFor(activity, service, intent -> { }, condition);
    }
}
