/*
 * Checks that settings screens opened from MainFragment's drawer write their preferences, and that
 * the open home page, scheduled alarms and wallpaper view follow. setUp seeds a Hanoi HOME
 * location, skips unit setup, grants location and storage read permission, and binds the activity
 * to one in-process WeatherService. It then waits until the home page has hourly rows and weather
 * text, keeping that page in home. Screens are opened with open and left with back, and each click
 * is followed by a wait before assertions. Alarms are read back from Robolectric's alarm manager
 * shadow as "hour/repeat hours" strings.
 */
package com.evtevia.wourld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import weather.provider.WeatherStubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private WeatherStubServer server;
    private AppPreferences prefs;
    /**
     * Kept so the wallpaper and hour-dialog tests can recreate the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainFragment main;
    /**
     * MainFragment's current page, captured inside setUp's wait condition.
     */
    private WeatherFragment home;
    private WeatherService service;

    @Before
    public void setUp() {
        server = TestWeather.start();
        prefs = AppPreferences.getInstance();
        LocationModel model = new LocationModel("HN", "Hanoi", "HOME", 0);
        model.timeZone = "Asia/Ho_Chi_Minh";
        prefs.putString("home_location_model", AppUtils.toJson(model));
        prefs.putLong("last_time_get_home_location", System.currentTimeMillis());
        prefs.putBoolean("setup_unit_value", false);
        Application app = RuntimeEnvironment.getApplication();
        // Storage read is granted alongside location; the wallpaper test feeds a picked image from
        // a content Uri.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        service = Robolectric.buildService(WeatherService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeatherService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> top() instanceof MainFragment && (home = ((MainFragment) top()).getCurrentFragment()) != null
                && home.rvHourly.getAdapter().getItemCount() > 0 && home.textWeather.length() > 0);
        main = (MainFragment) top();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changingAUnitRedrawsTheOpenPages() {
        // Each child of layout_units holds a radio group; choose clicks the given option of the
        // given row.
        LinearLayout rows = open(R.id.nav_unit_setting).getView().findViewById(R.id.layout_units);
        // Row 0, option 0 is Celsius: the home page shows 30 and °C.
        choose(rows, 0, 0);
        assertEquals("30", text(home.textTemperature));
        assertEquals("°C", text(home.textTempUnit));
        // Row 1, option 2 is m/s: 15 km/h ÷ 3.6 ≈ 4.17, shown as 4.2.
        choose(rows, 1, 2);
        assertEquals("Wind NE, 4.2 m/s", text(home.textWind));
        // Row 2, option 1 is inHg: 1012 mb × 0.02953 ≈ 29.88.
        choose(rows, 2, 1);
        assertEquals("29.88 inHg", text(home.textPressure));
        // Row 3, option 1 is miles: 10 km ≈ 6.2 mi.
        choose(rows, 3, 1);
        assertEquals("6.2 mi", text(home.textVisibility));
        // Row 5, option 1 turns on 24-hour format, which hides the AM/PM label and is stored in
        // is_24h_format.
        choose(rows, 5, 1);
        assertEquals(View.GONE, home.textAmPm.getVisibility());
        assertTrue(prefs.getBoolean("is_24h_format", false));
        back();
    }

    @Test
    public void aThresholdChangesTheHomeWarnings() {
        assertEquals(View.GONE, home.layoutWarning.getVisibility());
        LinearLayout rows = open(R.id.nav_prepare).getView().findViewById(R.id.layout_features);
        ((SeekBar) rows.getChildAt(3).findViewById(R.id.seek_bar)).setProgress(8);
        assertEquals(28, prefs.getInt("value_high_temp", 35));
        assertEquals(View.VISIBLE, home.warningHighTemp.getVisibility());
        assertEquals(View.VISIBLE, home.layoutWarning.getVisibility());
        ((SeekBar) rows.getChildAt(0).findViewById(R.id.seek_bar)).setProgress(10);
        assertEquals(View.VISIBLE, home.needUmbrella.getVisibility());
        // Turning off the fourth row's switch hides the high-temperature warning; the main
        // screen's new-prepare marker stays hidden.
        rows.getChildAt(3).findViewById(R.id.switch_enable).performClick();
        assertEquals(View.GONE, home.warningHighTemp.getVisibility());
        assertFalse(main.getView().findViewById(R.id.text_new_prepare).isShown());
    }

    @Test
    public void notificationSwitchesHourAndRepeatMoveTheAlarm() {
        NotificationSettingFragment f = (NotificationSettingFragment) open(R.id.nav_notification);
        // After the first toggle no alarm is scheduled. The hour can still be changed while the
        // switch is off, and the second toggle schedules at the stored hour, 7, repeating every 24
        // hours.
        click(f.switchWarning);
        assertEquals("[]", alarms());
        pickHour(f, R.id.btn_up);
        pickHour(f, R.id.btn_down); // back to the hour last scheduled
        assertEquals(" 7:00 AM", text(f.timeNotification));
        click(f.switchWarning);
        assertEquals("[7/24]", alarms());
        // With the switch on, each hour change reschedules the alarm at once.
        pickHour(f, R.id.btn_up);
        assertEquals("[8/24]", alarms());
        assertEquals(" 8:00 AM", text(f.timeNotification));
        // Repeat item 1 gives an 8-hour interval.
        pickRepeat(f, 1);
        assertEquals("[8/8]", alarms());
        click(f.switchNotification);
        // Toggling the notification switch stores enable_notification as true.
        assertTrue(prefs.getBoolean("enable_notification", false));
        back();
    }

    @Test
    public void wallpaperNoneAndPickedImageChangeTheBackground() {
        ImageView background = activity.findViewById(R.id.iv_wallpaper);
        RecyclerView grid = picker().findViewById(R.id.rv_wallpaper);
        // Waits until row 3 is bound so its item view can be clicked.
        waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null);
        assertEquals(12, grid.getAdapter().getItemCount());
        // Picking wallpaper 3 and pressing Done stores 3, shows the background from the wallpaper3
        // resource, and the manager screen shows its own wallpaper too.
        click(grid.findViewHolderForAdapterPosition(3).itemView);
        click(picker().findViewById(R.id.btn_done));
        assertEquals(3, prefs.getInt("wallpaper_number", -1));
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(R.drawable.wallpaper3, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, ((ManagerLocationFragment) open(R.id.nav_manager_location)).ivWallpaper.getVisibility());
        back();

        // Hide background stores -1 and hides the background view.
        click(picker().findViewById(R.id.btn_hide_background));
        assertEquals(-1, prefs.getInt("wallpaper_number", 0));
        assertEquals(View.GONE, background.getVisibility());

        // A 40×30 PNG is registered under a content Uri, so reading the picked image returns real
        // image bytes.
        Uri image = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        click(picker().findViewById(R.id.btn_select_image));
        // Select image starts an activity for result; the result is fed back with the registered
        // Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        // the activity is recreated while the image is saved: the new one shows it
        activity = controller.recreate().get();
        // wallpaper_number becomes -2 once the picked image is saved; the new background must then
        // hold a bitmap, and no picker dialog may survive.
        waitFor(() -> prefs.getInt("wallpaper_number", 0) == -2);
        background = activity.findViewById(R.id.iv_wallpaper);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogChangeWallpaper"));
        // main must be re-read from the new activity before open can click its drawer items.
        main = (MainFragment) top();
        assertEquals(View.VISIBLE, ((ManagerLocationFragment) open(R.id.nav_manager_location)).ivWallpaper.getVisibility());
    }

    @Test
    public void widgetsScreenListsEachWidgetAndGoesBack() {
        LinearLayout list = open(R.id.nav_widgets).getView().findViewById(R.id.layout_widgets);
        // layout_widgets has 8 children, and child 1 names the 4x1 widget.
        assertEquals(8, list.getChildCount());
        assertEquals("Weather 4x1", text(list.getChildAt(1).findViewById(R.id.text_widget_name)));
        back();
    }

    @Test
    public void theHourRollsOverMidnightBothWays() {
        // Starting at 23, up wraps to 0 (12:00 AM) and down wraps back to 23, each rescheduling
        // the daily alarm.
        prefs.putInt("warning_time_of_day", 23);
        NotificationSettingFragment f = (NotificationSettingFragment) open(R.id.nav_notification);
        pickHour(f, R.id.btn_up);
        assertEquals(0, prefs.getInt("warning_time_of_day", 7));
        assertEquals(" 12:00 AM", text(f.timeNotification));
        assertEquals("[0/24]", alarms());
        pickHour(f, R.id.btn_down);
        assertEquals(23, prefs.getInt("warning_time_of_day", 7));
        assertEquals("[23/24]", alarms());
        // recreated with the hour dialog open: no dialog is left without its screen
        click(f.getView().findViewById(R.id.select_time_notification));
        // The activity is recreated while the hour dialog is open; afterwards the latest dialog
        // must not be showing.
        activity = controller.recreate().get();
        waitFor(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStoredRepeatNotInTheListShows24Hours() {
        // 5 is not one of the repeat choices, so the screen falls back to showing 24 hours.
        prefs.putInt("warning_time_repeat", 5);
        NotificationSettingFragment f = (NotificationSettingFragment) open(R.id.nav_notification);
        assertEquals("24 hours", text(f.textTimeRepeat));
    }

    /**
     * Clicks a drawer item and waits until any fragment other than main fills the container, then
     * returns that fragment.
     */
    private Fragment open(int navId) {
        click(main.getView().findViewById(navId));
        waitFor(() -> top() != main);
        return top();
    }

    /**
     * Back must return to main as the top fragment.
     */
    private void back() {
        activity.onBackPressed();
        waitFor(() -> top() == main);
    }

    /**
     * Returns the view of the dialog tagged DialogChangeWallpaper. When that dialog is missing or
     * being removed (after Done or hide), it clicks the drawer item and looks again.
     */
    private View picker() {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogChangeWallpaper");
        if (dialog == null || dialog.isRemoving()) {
            click(main.getView().findViewById(R.id.nav_change_wallpaper));
            return picker();
        }
        return dialog.getView();
    }

    private void choose(LinearLayout rows, int row, int option) {
        click(((RadioGroup) rows.getChildAt(row).findViewById(R.id.radio_group)).getChildAt(option));
    }

    /**
     * The hour dialog lives in the screen's child fragment manager; one up or down press is
     * followed by yes to confirm.
     */
    private void pickHour(NotificationSettingFragment f, int button) {
        click(f.getView().findViewById(R.id.select_time_notification));
        SelectTimeDialog dialog = (SelectTimeDialog) f.getChildFragmentManager().findFragmentByTag("DialogSelectTime");
        click(dialog.getDialog().findViewById(button));
        click(dialog.getDialog().findViewById(R.id.btn_yes));
    }

    /**
     * Clicks the repeat row and picks the item at index in the latest AlertDialog's list by
     * position.
     */
    private void pickRepeat(NotificationSettingFragment f, int index) {
        click(f.getView().findViewById(R.id.select_time_repeat));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        waitFor(() -> true);
    }

    /** Each scheduled alarm as "hour/repeat hours". */
    private String alarms() {
        // The hour is read in the default time zone from the trigger time, and the repeat as
        // interval divided by one hour: a daily alarm at 7:00 gives "7/24".
        List<String> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            calendar.setTimeInMillis(alarm.getTriggerAtMs());
            list.add(calendar.get(Calendar.HOUR_OF_DAY) + "/" + alarm.getIntervalMs() / AlarmManager.INTERVAL_HOUR);
        }
        return list.toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    /**
     * Each click is followed by a waitFor whose condition is already true, so its only effect is
     * what TestWeather.waitFor does with the activity and service before returning.
     */
    private void click(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    private void waitFor(BooleanSupplier condition) {
        // Every wait hands the activity, the shared service and an intent handler that does
        // nothing to TestWeather.waitFor.
        TestWeather.waitFor(activity, service, intent -> { }, condition);
    }
}
