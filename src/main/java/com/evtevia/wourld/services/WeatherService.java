/*
 * Resolves a location and hands it to the weather library under the key "tab_" + tabId. For the
 * home location it also stores it as JSON and refreshes the widgets and the ongoing notification
 * once its weather arrives. onStartCommand dispatches on the intent action. loadWeather looks up a
 * missing key on a worker thread and posts back to the main handler, so onLocationReady and the
 * updates run on the main thread. When MainActivity.messageHandler is set, some home-location work
 * is sent to the activity instead. The static BaseWidget flags isLoading and updateTimeOnly are
 * state shared with the widget classes.
 */
package com.evtevia.wourld.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import lib.weather.core.data.WeatherManager;
import weather.app.data.helper.WeatherDataHelper;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.evtevia.wourld.ui.MainActivity;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.utils.UnitFormatter;
import com.evtevia.wourld.widget.BaseWidget;
import com.evtevia.wourld.widget.WeatherNotificationDaily;
import com.evtevia.wourld.widget.WeatherNotificationHourly;
import com.evtevia.wourld.widget.WeatherWidget4x1;
import com.evtevia.wourld.widget.WeatherWidget4x2;
import com.evtevia.wourld.widget.WeatherWidget4x4;
import com.evtevia.wourld.widget.WeatherWidgetBg1;
import com.evtevia.wourld.widget.WeatherWidgetBg2;
import com.speedox.wourld.weatherapp.R;

import org.json.JSONException;

/**
 * Loads weather for the pages (listener key "tab_" + tabId), keeps the home location stored for
 * the widgets, and keeps the widgets and the ongoing notification in step with the home weather.
 */
public class WeatherService extends Service {
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "weather";
    /**
     * The seven widget classes that updateWidgets broadcasts to.
     */
    private static final Class<?>[] WIDGETS = {WeatherWidget4x1.class, WeatherWidget4x2.class,
            WeatherWidget4x4.class, WeatherWidgetBg1.class, WeatherWidgetBg2.class,
            WeatherNotificationDaily.class, WeatherNotificationHourly.class};
    /**
     * Five of the widget types: the two notification widgets are left out, so the minute tick does
     * not reach them. These instances exist only to call onUpdate directly.
     */
    private static final BaseWidget[] CLOCK_WIDGETS = {new WeatherWidget4x1(), new WeatherWidget4x2(),
            new WeatherWidget4x4(), new WeatherWidgetBg1(), new WeatherWidgetBg2()};

    private final IBinder binder = new LocalBinder();
    /**
     * Main-looper handler: worker-thread results and deferred notification updates are posted
     * here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in onCreate, which the system runs before onStartCommand or onBind.
     */
    private AppPreferences preferences;

    /** Each minute, while the service runs, the placed clock widgets push just their time and date. */
    private final BroadcastReceiver timeTick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // The flag is raised only around these calls and cleared afterwards, so updates
            // started elsewhere see it false.
            BaseWidget.updateTimeOnly = true;
            for (BaseWidget widget : CLOCK_WIDGETS) {
                // getAppWidgetIds returns the placed ids of each type.
                widget.onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, widget.getClass())));
            }
            BaseWidget.updateTimeOnly = false;
        }
    };

    /**
     * Bound clients in the same process use getService to call refreshWeather, refreshNotification
     * and notifyHomeLocationLoaded directly.
     */
    public class LocalBinder extends Binder {
        public WeatherService getService() {
            return WeatherService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = AppPreferences.getInstance();
        // TIME_TICK arrives once a minute and only reaches receivers registered in code, so it is
        // registered here; onDestroy unregisters it.
        registerReceiver(timeTick, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeTick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart under START_STICKY the intent can be null, which falls through to
        // updateNotification.
        String action = intent == null ? null : intent.getAction();
        if ("action_weather_home".equals(action)) {
            // A start without a "LocationModel" extra passes null, which loadWeather ignores.
            loadWeather((LocationModel) intent.getSerializableExtra("LocationModel"));
        } else if ("action_reload_widget".equals(action)) {
            reloadWidgets();
        } else {
            // action_start_notification, or a plain start
            updateNotification();
        }
        return START_STICKY;
    }

    /**
     * The activity (the only caller) finds the home location again, quietly while the stored home
     * is shown. The notification switch calls this just before it writes enable_notification.
     */
    public void refreshWeather() {
        // Posted instead of called at once. When the caller is on the main thread, it runs after
        // that caller's current work, including the enable_notification write that follows this
        // call.
        handler.post(this::updateNotification);
        LocationModel home = getHomeLocation();
        if (MainActivity.messageHandler != null) {
            MainActivity.messageHandler.sendEmptyMessage(home == null
                    ? MainActivity.MSG_HOME_WITHOUT_LOCATION : MainActivity.MSG_HOME_WITH_CACHE);
        } else {
            // Without the activity, the service resolves the home itself; a null home stops at
            // loadWeather's null check.
            loadWeather(home);
        }
    }

    /** Both callers only need the notification brought in line with enable_notification. */
    public void refreshNotification() {
        // Posted like the call in refreshWeather, for the same ordering reason.
        handler.post(this::updateNotification);
    }

    /** The activity reused the stored home location (found less than a minute ago). */
    public void notifyHomeLocationLoaded() {
        BaseWidget.isLoading = false;
        updateWidgets();
        updateNotification();
    }

    /** Widgets show loading until the home weather is reloaded (or found by the activity). */
    private void reloadWidgets() {
        // Widgets first redraw in loading state. notifyHomeLocationLoaded is what clears the flag;
        // the last branch calls it directly when neither the service nor the activity will load
        // the home.
        BaseWidget.isLoading = true;
        updateWidgets();
        LocationModel home = getHomeLocation();
        if (home != null) {
            loadWeather(home);
        } else if (MainActivity.messageHandler != null) {
            MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_HOME_WITHOUT_LOCATION);
        } else {
            notifyHomeLocationLoaded();
        }
    }

    private LocationModel getHomeLocation() {
        String json = preferences.getString("home_location_model", null);
        try {
            // Missing or empty JSON, a parse failure and a model without a location key all come
            // back as null, so callers only test for null.
            LocationModel home = TextUtils.isEmpty(json) ? null : AppUtils.parseLocationModel(json);
            return home == null || TextUtils.isEmpty(home.getLocationKey()) ? null : home;
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean isHome(LocationModel model) {
        // Either marker counts; both comparisons are case-sensitive.
        return "HOME".equals(model.getTabId()) || "home".equals(model.getTag());
    }

    /**
     * A model without a location key, or a fix far from the previous home (state 2), gets its key
     * from its position first.
     */
    private void loadWeather(LocationModel model) {
        if (model == null) {
            return;
        }
        // Models that already have a key and are not in state 2 skip the worker-thread lookup.
        if (!TextUtils.isEmpty(model.getLocationKey()) && model.state != 2) {
            onLocationReady(model);
            return;
        }
        new Thread(() -> {
            // The lookup runs on this worker thread; its result is applied on the main thread
            // through handler.
            LocationModel found = WeatherManager.findLocation(model.getLatitude(), model.getLongitude());
            handler.post(() -> {
                // On failure the model is dropped; only the activity, if present, is told.
                if (found == null) {
                    if (MainActivity.messageHandler != null) {
                        MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_LOCATION_FAILED);
                    }
                    return;
                }
                model.setLocationKey(found.getLocationKey());
                model.timeZone = found.timeZone;
                // An existing name is kept unless the model has none or is in state 2.
                if (TextUtils.isEmpty(model.name) || model.state == 2) {
                    model.name = found.name;
                }
                onLocationReady(model);
            });
        }).start();
    }

    private void onLocationReady(LocationModel model) {
        if (!isHome(model)) {
            // Other locations load without a completion callback and without writing the stored
            // home.
            WeatherManager.getInstance().loadWeather(this, model, "tab_" + model.getTabId());
            return;
        }
        // Stored before loading, so getHomeLocation and later reloads find this home.
        preferences.putString("home_location_model", AppUtils.toJson(model));
        if (!TextUtils.isEmpty(model.name)) {
            // Only the text before the first comma is kept: "Hanoi, Vietnam" becomes "Hanoi". The
            // notification title reads this value.
            preferences.putString("cur_city_name", model.name.split(",")[0]);
        }
        WeatherManager.getInstance().loadWeather(this, model, "tab_" + model.getTabId(),
                this::notifyHomeLocationLoaded);
    }

    private void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        for (Class<?> type : WIDGETS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(this, type));
            // Types with no placed widget are skipped, so no broadcast goes out for them.
            if (ids.length > 0) {
                Intent intent = new Intent(this, type);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(intent);
            }
        }
    }

    /** Shows the home's current weather while enable_notification is on, else removes it. */
    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CurrentWeather weather = WeatherDataHelper.getCurrentWeather(this);
        // Either the switch being off or no cached weather removes any notification already shown.
        if (!preferences.getBoolean("enable_notification", false) || weather == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists only updates its name, so this can run on
            // every update.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.service_channel_weather), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The title is the converted temperature, its unit, two spaces and the stored city name.
        // setOngoing keeps the user from swiping it away.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(WeatherDataHelper.getMainIconResource(this, weather.weatherIcon, false))
                .setContentTitle(UnitFormatter.convertTemperature(weather.temperature)
                        + UnitFormatter.getTemperatureUnit(this) + "  " + preferences.getString("cur_city_name", ""))
                .setContentText(weather.weatherText)
                .setContentIntent(open)
                .setOngoing(true)
                .build());
    }
}
