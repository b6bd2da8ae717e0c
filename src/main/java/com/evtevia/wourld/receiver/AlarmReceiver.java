/*
 * Schedules a repeating alarm whose broadcast lands in onReceive, which checks the cached weather
 * against the warning settings and then posts or cancels one notification. setAlarm and
 * cancelAlarm both build their PendingIntent through alarmIntent, so a cancel only matches when it
 * passes the hour and repeat the alarm was set with. getWarnings is the shared check: onReceive
 * feeds it the stored current and hourly weather, and the strings it returns become the
 * notification's lines.
 */
package com.evtevia.wourld.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import weather.app.data.helper.WeatherDataHelper;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.HourlyWeather;
import com.evtevia.wourld.ui.MainActivity;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.UnitFormatter;
import com.speedox.wourld.weatherapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The daily warning alarm: fires at the chosen hour, then every warning_time_repeat hours, and
 * posts the home warnings that apply.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 2;

    /** The alarm is told apart by its hour and repeat, so cancelAlarm needs the ones it was set with. */
    private static PendingIntent alarmIntent(Context context, int hourOfDay, int repeatHours) {
        // Request code example: hour 7 with the default repeat of 24 gives 7 * 100 + 24 = 724. Any
        // other pair gives another code and so a separate alarm.
        return PendingIntent.getBroadcast(context, hourOfDay * 100 + repeatHours,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void setAlarm(Context context, int hourOfDay) {
        AppPreferences preferences = AppPreferences.getInstance();
        // The interval is read here, so a changed repeat only takes effect on the next setAlarm
        // call.
        int repeatHours = preferences.getInt("warning_time_repeat", 24);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If the hour has already passed today, or it is exactly that moment, the first trigger
        // moves to tomorrow. For example, setAlarm(context, 7) called at 9:30 first fires at 7:00
        // the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // INTERVAL_HOUR is one hour in milliseconds, so the default repeat of 24 gives 86,400,000
        // ms between triggers. Setting an alarm again with an equal PendingIntent replaces the
        // earlier one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                repeatHours * AlarmManager.INTERVAL_HOUR, alarmIntent(context, hourOfDay, repeatHours));
        // Records the hour that, together with warning_time_repeat, identifies this alarm's
        // PendingIntent for cancelAlarm.
        preferences.putInt("alarm_time_of_day", hourOfDay);
    }

    public static void cancelAlarm(Context context, int hourOfDay, int repeatHours) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, hourOfDay, repeatHours));
    }

    /** The warnings WeatherFragment shows on the home page, each against its own setting. */
    static List<String> getWarnings(Context context, CurrentWeather weather, List<HourlyWeather> hourly) {
        AppPreferences settings = AppPreferences.getInstance();
        List<String> warnings = new ArrayList<>();
        // The umbrella check looks only at the first hourly entry: rainProbability 60 against the
        // default threshold of 50 warns. It runs before the weather null test, so it can appear
        // even without current weather.
        if (hourly != null && !hourly.isEmpty() && settings.getBoolean("enable_umbrella", true)
                && hourly.get(0).rainProbability >= settings.getInt("value_umbrella", 50)) {
            warnings.add(context.getString(R.string.service_warning_umbrella, hourly.get(0).rainProbability));
        }
        if (weather == null) {
            return warnings;
        }
        // The cast truncates toward zero, so 15.9 becomes 15 and -0.5 becomes 0. The thresholds
        // compare against this whole number, while the text shows the converted value.
        int temp = (int) weather.temperature;
        String shown = UnitFormatter.convertTemperature(weather.temperature) + UnitFormatter.getTemperatureUnit(context);
        // The checks are independent, so one temperature can add several lines. With the defaults,
        // -2 triggers both coat (≤ 16) and low temperature (≤ 0).
        if (settings.getBoolean("enable_coat", true) && temp <= settings.getInt("value_coat_temp", 16)) {
            warnings.add(context.getString(R.string.service_warning_coat, shown));
        }
        if (settings.getBoolean("enable_low_temp", true) && temp <= settings.getInt("value_low_temp", 0)) {
            warnings.add(context.getString(R.string.service_warning_low_temp, shown));
        }
        if (settings.getBoolean("enable_high_temp", true) && temp >= settings.getInt("value_high_temp", 35)) {
            warnings.add(context.getString(R.string.service_warning_high_temp, shown));
        }
        return warnings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<String> warnings = getWarnings(context, WeatherDataHelper.getCurrentWeather(context),
                WeatherDataHelper.getHourlyWeather(context));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (warnings.isEmpty()) {
            // An earlier "for today" notification no longer applies.
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance();
        boolean vibrate = preferences.getBoolean("enable_notification_vibrate", true);
        boolean sound = preferences.getBoolean("enable_notification_ringtone", true);
        // A channel's sound and vibration are fixed once made, so each combination has its own.
        String channelId = "warning_" + vibrate + "_" + sound;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.core_nav_prepare), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            if (!sound) {
                // Only a channel without sound needs the explicit null; vibration is set either
                // way.
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
        }
        String text = TextUtils.join("\n", warnings);
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Reusing NOTIFICATION_ID replaces the previous warning instead of stacking a new one each
        // time the alarm fires. setDefaults carries the vibrate and sound choice below API 26,
        // where no channel exists.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_warning)
                .setContentTitle(context.getString(R.string.service_warning_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setDefaults((vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0)
                        | (sound ? NotificationCompat.DEFAULT_SOUND : 0))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
