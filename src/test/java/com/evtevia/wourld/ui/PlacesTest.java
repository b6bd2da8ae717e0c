/*
 * Exercises the saved-places flow of MainActivity under Robolectric: searching and picking places,
 * deleting them, jumping to their pages, and the hourly and daily detail screens opened from a
 * place's page. setUp starts the stub server, marks unit setup as done, binds the activity to one
 * in-process WeatherService and waits for MainFragment. Each test therefore starts from the main
 * screen with only the current-location page. Most tests reach their state through openManager,
 * searchAndPick and openHanoiPage, which click through the real screens and wait after each step.
 * A few add fragments directly and call their callbacks to check list merging and position
 * numbers.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.weatherlib.models.HourlyWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.evtevia.wourld.TestWeather;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.speedox.wourld.weatherapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import weather.lib.core.utils.WeatherUtils;
import weather.provider.WeatherStubServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * Zone of the stub's Hanoi place, used to format expected times and to compute day boundaries
     * in day().
     */
    private static final String HN = "Asia/Ho_Chi_Minh";
    private WeatherStubServer server;
    private MainActivity activity;
    private MainFragment main;
    private WeatherService service;

    @Before
    public void setUp() {
        server = TestWeather.start();
        // With the setup flag cleared, MainFragment is the first screen instead of unit setup.
        AppPreferences.getInstance().putBoolean("setup_unit_value", false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(WeatherService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeatherService.class), service.onBind(null));
        activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> top() instanceof MainFragment);
        main = (MainFragment) top();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedPlaceGetsOneRowAndOnePage() {
        ManagerLocationFragment manager = openManager();
        searchAndPick(manager, "hanoi");
        // Picking the same place again, this time in upper case, must still leave a single row.
        searchAndPick(manager, "HANOI");
        waitFor(() -> manager.rvLocation.getChildCount() == 1);
        assertEquals("Hanoi, Vietnam", text(manager.rvLocation, 0, R.id.text_address));
        // Two pager pages: the current location plus Hanoi.
        assertEquals(2, main.viewPager.getAdapter().getCount());
        assertEquals("HN", AppUtils.loadSavedLocations(activity).get(0).getLocationKey());
    }

    @Test
    public void deleteAsksThenRemovesRowPageAndCache() {
        ManagerLocationFragment manager = openManager();
        searchAndPick(manager, "hanoi");
        File dir = weather.lib.data.storage.StorageUtils.getDataDir(activity);
        // Also waits for HN's daily cache file, so the delete below has cached data to remove.
        waitFor(() -> manager.rvLocation.getChildCount() == 1 && new File(dir, "HN_daily.json").exists());
        manager.rvLocation.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is confirmed, the row stays in the adapter.
        assertEquals(1, manager.rvLocation.getAdapter().getItemCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> manager.rvLocation.getChildCount() == 0);
        assertEquals(1, main.viewPager.getAdapter().getCount());
        // Confirming drops the Hanoi page and the current, hourly and daily cache files for HN.
        assertFalse(new File(dir, "HN_current.json").exists() || new File(dir, "HN_hourly.json").exists()
                || new File(dir, "HN_daily.json").exists());
    }

    @Test
    public void tappingARowOrTheCurrentLocationShowsItsPage() {
        ManagerLocationFragment manager = openManager();
        searchAndPick(manager, "hanoi");
        waitFor(() -> manager.rvLocation.getChildCount() == 1);
        // Tapping the first row selects pager page 1 because page 0 is the current location, which
        // the current-location entry below selects.
        manager.rvLocation.getChildAt(0).performClick();
        waitFor(() -> top() == main);
        assertEquals(1, main.viewPager.getCurrentItem());
        openManager().textCurLocation.performClick();
        waitFor(() -> top() == main);
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void nextHoursListTheComing24HoursInThePlacesZone() {
        openHanoiPage().textNext24hour.performClick();
        RecyclerView list = waitForList(HourlyDetailsFragment.class, 24);
        // t / 3600000 * 3600 rounds the current time down to a whole hour in seconds: 7,250,000 ms
        // gives 2 × 3600 = 7200 s, so the first row shows the current hour.
        TestWeather.assertNow(t -> WeatherUtils.formatTime(HN, t / 3600000 * 3600, "EEE " + AppUtils.getTimePattern()),
                text(list, 0, R.id.text_time));
        // an update queued just before back is dropped with the screen
        ((HourlyDetailsFragment) top()).onNextHoursLoaded(new ArrayList<>(), null);
        // Running pending transactions and then idling lets the pop, and any work from the update
        // above, finish before top is checked.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertTrue(top() == main);
    }

    @Test
    public void todayListsItsEarlierHoursOnce() throws Exception {
        // Hanoi midnight today, in epoch seconds.
        long midnight = day(0);
        JSONArray hourly = new JSONArray();
        // 48 hourly entries starting at midnight, so the data holds hours both before and after
        // now.
        for (int i = 0; i < 48; i++) {
            hourly.put(new JSONObject().put("epochDateTime", midnight + i * 3600L).put("timeZone", HN)
                    .put("temperature", 30).put("icon", 1).put("weatherText", "Sunny").put("rainProbability", 10));
        }
        // The array is handed to TestWeather.put as HN's hourly data on the stub server.
        TestWeather.put(server, "HN", "hourly", hourly);
        // Clicking today's day row must show 24 rows whose first one is midnight.
        openHanoiPage().onDayClick(0);
        RecyclerView list = waitForList(HourlyDetailsFragment.class, 24);
        assertEquals(WeatherUtils.formatTime(HN, midnight, "EEE " + AppUtils.getTimePattern()), text(list, 0, R.id.text_time));
    }

    @Test
    public void moreDetailsListsEveryDayWithEveryField() {
        openHanoiPage().textNext10days.performClick();
        // The daily screen uses the same rv_hourly list id as the hourly screen, which lets
        // waitForList serve both.
        RecyclerView list = waitForList(DailyDetailsFragment.class, 10);
        for (int i = 0; i < 10; i++) {
            // Scrolling and idling bind the row, so the view-holder lookup in text finds it.
            list.scrollToPosition(i);
            idle();
            // Day i's date is Hanoi midnight of that day formatted as "EEE, MMM dd".
            assertEquals(WeatherUtils.formatTime(HN, day(i), "EEE, MMM dd"), text(list, i, R.id.text_date));
        }
        // Every listed field of the last day's row must hold non-blank text.
        for (int id : new int[]{R.id.text_temperature, R.id.text_weather, R.id.text_precipitation, R.id.text_wind_speed,
                R.id.text_wind_direction, R.id.text_cloud_cover, R.id.text_sun_rise, R.id.text_sun_set,
                R.id.text_moon_phase, R.id.text_thunderstorm, R.id.text_rain_probability, R.id.text_snow_probability}) {
            assertFalse(text(list, 9, id).trim().isEmpty());
        }
        assertTrue(text(list, 9, R.id.text_wind_direction).endsWith("NE"));
    }

    @Test
    public void managerReportsOneBasedPositions() {
        List<String> calls = new ArrayList<>();
        // The callback records each call as text, so order and arguments are checked with one
        // string comparison.
        ManagerLocationFragment manager = ManagerLocationFragment.newInstance(new ManagerLocationFragment.Callback() {
            public void onLocationAdded(LocationModel m) { calls.add("added " + m.getLocationKey() + " " + m.getPosition()); }
            public void onLocationRemoved(LocationModel m, int p) { calls.add("removed " + m.getLocationKey() + " " + p); }
            public void onLocationSelected(int p) { calls.add("selected " + p); }
        });
        // The manager is added straight into the main container; commitNow creates its view before
        // addLocation is called.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.layout_main, manager).commitNow();
        // Added places are numbered from 1: HN gets 1 and LDN gets 2.
        manager.addLocation(new LocationModel("HN", "Hanoi", "HN", 0));
        manager.addLocation(new LocationModel("LDN", "London", "LDN", 0));
        // Deleting list index 0 reports HN at position 1; LDN then sits at index 0, and clicking
        // it reports position 1.
        manager.onDeleteClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        manager.onLocationClick(0);
        assertEquals("[added HN 1, added LDN 2, removed HN 1, selected 1]", calls.toString());
    }

    @Test
    public void earlierHoursDropOnlyTheOverlappingHour() {
        // The wait below makes sure the loading indicator is gone before data is fed in directly.
        HourlyDetailsFragment details = HourlyDetailsFragment.createForTab(0, "NONE", "UTC");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.layout_main, details).commitNow();
        waitFor(() -> details.loadingIndicatorView.getVisibility() == View.GONE);
        // Starts with hours 10 and 11, and earlier batches are then added. Hour 10 is in both the
        // first and second batch and is kept once: 2 + 3 (7, 8, 9) + 2 (5, 6) = 7 rows.
        details.onHourlyDataLoaded(hours(10, 11), null);
        details.onNextHoursLoaded(hours(7, 8, 9, 10), null);
        details.onNextHoursLoaded(hours(5, 6), null);
        assertEquals(7, details.rvHourly.getAdapter().getItemCount());
    }

    /**
     * Each entry's epochDateTime is h hours in seconds: hours(10) gives 36000.
     */
    private static List<HourlyWeather> hours(int... hours) {
        List<HourlyWeather> list = new ArrayList<>();
        for (int h : hours) {
            list.add(new HourlyWeather());
            list.get(list.size() - 1).epochDateTime = h * 3600L;
        }
        return list;
    }

    /** 00:00 of day i from today in Hanoi (no daylight saving there). */
    private static long day(int i) {
        // Shifts now by Hanoi's +7 h (25200 s), truncates to a whole day, shifts back and adds i
        // days. For now = 100000: 125200 / 86400 × 86400 = 86400, minus 25200 gives 61200, Hanoi
        // midnight.
        long now = System.currentTimeMillis() / 1000, offset = 7 * 3600;
        return (now + offset) / 86400 * 86400 - offset + i * 86400L;
    }

    /**
     * Adds Hanoi, taps its row and waits until the shown page is Hanoi's, with "Sunny" text and 10
     * daily rows, so the detail links have data behind them.
     */
    private WeatherFragment openHanoiPage() {
        ManagerLocationFragment manager = openManager();
        searchAndPick(manager, "hanoi");
        manager.onLocationClick(0);
        waitFor(() -> top() == main && main.getCurrentFragment() != null
                && "Sunny".contentEquals(main.getCurrentFragment().textWeather.getText())
                && main.getCurrentFragment().rvDaily.getAdapter().getItemCount() == 10);
        return main.getCurrentFragment();
    }

    /**
     * Clicks the drawer's manager item and waits until the manager screen fills the main
     * container.
     */
    private ManagerLocationFragment openManager() {
        main.getView().findViewById(R.id.nav_manager_location).performClick();
        waitFor(() -> top() instanceof ManagerLocationFragment);
        return (ManagerLocationFragment) top();
    }

    /**
     * Opens search from the manager, types the query, waits for exactly one result and clicks it
     * through the list's item-click path with a freshly built row view, then waits for the manager
     * to return.
     */
    private void searchAndPick(ManagerLocationFragment manager, String text) {
        manager.getView().findViewById(R.id.ll_add_location).performClick();
        waitFor(() -> top() instanceof SearchLocationFragment);
        ((EditText) top().getView().findViewById(R.id.edit_search)).setText(text);
        ListView list = top().getView().findViewById(R.id.list_search);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> top() == manager);
    }

    /**
     * Waits for a screen of the given class with its loading indicator gone and at least one
     * laid-out row, then checks the adapter count before returning the list.
     */
    private RecyclerView waitForList(Class<? extends Fragment> screen, int count) {
        waitFor(() -> screen.isInstance(top())
                && top().getView().findViewById(R.id.loading_indicator_view).getVisibility() == View.GONE
                && ((RecyclerView) top().getView().findViewById(R.id.rv_hourly)).getChildCount() > 0);
        RecyclerView list = top().getView().findViewById(R.id.rv_hourly);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /**
     * Fails with a NullPointerException when the position has no bound holder, so callers wait for
     * rows or scroll first.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    /**
     * Keeps waitFor running for 200 ms of wall time, giving posted work a chance to run regardless
     * of any UI condition.
     */
    private void idle() {
        long end = System.currentTimeMillis() + 200;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Every wait hands the activity, the shared service and an intent handler that does nothing to
     * TestWeather.waitFor.
     */
    private void waitFor(BooleanSupplier condition) {
        TestWeather.waitFor(activity, service, intent -> { }, condition);
    }
}
