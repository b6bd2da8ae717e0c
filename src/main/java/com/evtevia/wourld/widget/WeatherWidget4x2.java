/*
 * Draws the 4x2 clock-and-weather widget: the time, a date with full weekday and month names, the
 * saved city on its own line and, once loading has finished, the current temperature, icon and
 * condition text. The three-argument updateWidget inflates the 4x2 layout and delegates to the
 * four-argument one, which other widgets also call. The inherited updateTimeOnly flag makes it
 * stop after the clock and date, and isLoading makes it swap the reload button for a progress bar
 * and stop before the weather.
 */
package com.evtevia.wourld.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import weather.app.data.helper.WeatherDataHelper;

import com.bstech.weatherlib.models.CurrentWeather;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.UnitFormatter;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.ui.MainActivity;
import com.speedox.wourld.weatherapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherWidget4x2 extends BaseWidget {
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        updateWidget(context, appWidgetManager, appWidgetId, new RemoteViews(context.getPackageName(), R.layout.weather_widget4x2));
    }

    // The background widgets and the 4x4 widget pass their own views, already holding their extras.
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews remoteViews) {
        SimpleDateFormat mTimeFormat = new SimpleDateFormat(AppUtils.getTimePattern(), Locale.getDefault());
        SimpleDateFormat mDateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());

        String mTime = mTimeFormat.format(new Date());
        // This stored preference, not the time pattern, decides whether the AM/PM marker is split
        // into its own view.
        boolean is24h = AppPreferences.getInstance().getBoolean("is_24h_format", false);
        if (is24h) {
            remoteViews.setTextViewText(R.id.text_time, mTime);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.GONE);
        } else {
            // The 12-hour branch expects the formatted time to contain a space before the marker.
            // For example, "11:40 AM" splits into "11:40" and "AM".
            String[] timeParts = mTime.split(" ");
            remoteViews.setTextViewText(R.id.text_time, timeParts[0]);
            remoteViews.setTextViewText(R.id.text_am_pm, timeParts[1]);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.VISIBLE);
        }

        // "EEEE, MMMM dd" gives the full weekday and month names, in contrast to the abbreviated
        // names on the 4x1 widget.
        remoteViews.setTextViewText(R.id.text_date, mDateFormat.format(new Date()));

        // A time-only refresh pushes just the clock and date, skipping the location, the weather
        // and the click intents.
        if (updateTimeOnly) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }

        if (isLoading) {
            // Showing the progress bar in place of the reload button keeps the user from
            // triggering another reload while one is running.
            remoteViews.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }

        // Clears any loading state left visible by an earlier push.
        remoteViews.setViewVisibility(R.id.pb_loading, View.GONE);
        remoteViews.setViewVisibility(R.id.btn_reload, View.VISIBLE);

        // Unlike the 4x1 widget, the city is set only after the loading check passes, so time-only
        // and loading pushes leave text_location unset.
        remoteViews.setTextViewText(R.id.text_location, AppPreferences.getInstance().getString("cur_city_name", ""));

        CurrentWeather mWeather = WeatherDataHelper.getCurrentWeather(context);
        // With no cached weather, the temperature, icon and condition views keep whatever the
        // layout defines.
        if (mWeather != null) {
            remoteViews.setTextViewText(R.id.text_temperature, UnitFormatter.formatTemperature(mWeather.temperature) + UnitFormatter.getTemperatureUnit(context));

            remoteViews.setImageViewResource(R.id.icon_weather, WeatherDataHelper.getMainIconResource(context, mWeather.weatherIcon, false));
            remoteViews.setTextViewText(R.id.text_weather, mWeather.weatherText);
        }

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget id shares this PendingIntent,
        // and its extras are refreshed each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        Intent reloadWidgetIntent = new Intent(context, WeatherService.class);
        reloadWidgetIntent.setAction("action_reload_widget");
        // Starts WeatherService with the reload action when the reload button is tapped.
        PendingIntent pi = PendingIntent.getService(context, 0, reloadWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_reload, pi);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
