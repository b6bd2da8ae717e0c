package com.evtevia.wourld.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import weather.app.data.helper.DateFormatter;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.UnitFormatter;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.ui.MainActivity;
import com.speedox.wourld.weatherapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 4x4 widget: what the 4x2 widget shows, plus the next five hours and the next five days.
 */
public class WeatherWidget4x4 extends BaseWidget {
    private static final int[][] HOURS = {
            {R.id.text_hourly_1, R.id.icon_hourly_1, R.id.text_temp_hourly_1},
            {R.id.text_hourly_2, R.id.icon_hourly_2, R.id.text_temp_hourly_2},
            {R.id.text_hourly_3, R.id.icon_hourly_3, R.id.text_temp_hourly_3},
            {R.id.text_hourly_4, R.id.icon_hourly_4, R.id.text_temp_hourly_4},
            {R.id.text_hourly_5, R.id.icon_hourly_5, R.id.text_temp_hourly_5}};
    private static final int[][] DAYS = {
            {R.id.text_daily_1, R.id.icon_daily_1, R.id.text_temp_daily_1},
            {R.id.text_daily_2, R.id.icon_daily_2, R.id.text_temp_daily_2},
            {R.id.text_daily_3, R.id.icon_daily_3, R.id.text_temp_daily_3},
            {R.id.text_daily_4, R.id.icon_daily_4, R.id.text_temp_daily_4},
            {R.id.text_daily_5, R.id.icon_daily_5, R.id.text_temp_daily_5}};

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget4x4);
        SimpleDateFormat mTimeFormat = new SimpleDateFormat(AppUtils.getTimePattern(), Locale.getDefault());
        SimpleDateFormat mDateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());

        String mTime = mTimeFormat.format(new Date());
        boolean is24h = AppPreferences.getInstance().getBoolean("is_24h_format", false);
        if (is24h) {
            remoteViews.setTextViewText(R.id.text_time, mTime);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.GONE);
        } else {
            String[] timeParts = mTime.split(" ");
            remoteViews.setTextViewText(R.id.text_time, timeParts[0]);
            remoteViews.setTextViewText(R.id.text_am_pm, timeParts[1]);
            remoteViews.setViewVisibility(R.id.text_am_pm, View.VISIBLE);
        }
        remoteViews.setTextViewText(R.id.text_date, mDateFormat.format(new Date()));

        if (updateTimeOnly) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }

        if (isLoading) {
            remoteViews.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            return;
        }

        remoteViews.setViewVisibility(R.id.pb_loading, View.GONE);
        remoteViews.setViewVisibility(R.id.btn_reload, View.VISIBLE);
        remoteViews.setTextViewText(R.id.text_location, AppPreferences.getInstance().getString("cur_city_name", ""));

        CurrentWeather mWeather = DateFormatter.getCurrentWeather(context);
        if (mWeather != null) {
            remoteViews.setTextViewText(R.id.text_temperature, UnitFormatter.formatTemperature(mWeather.temperature) + UnitFormatter.getTemperatureUnit(context));
            remoteViews.setImageViewResource(R.id.icon_weather, DateFormatter.getMainIconResource(context, mWeather.weatherIcon, false));
            remoteViews.setTextViewText(R.id.text_weather, mWeather.weatherText);
        }

        // The first five hours and days fill the fixed slots, as in the hourly and daily widgets.
        List<HourlyWeather> mHourlyWeather = DateFormatter.getHourlyWeather(context);
        for (int i = 0; mHourlyWeather != null && i < mHourlyWeather.size() && i < HOURS.length; i++) {
            WeatherNotificationHourly.bindHour(context, remoteViews, mHourlyWeather.get(i), mTimeFormat, HOURS[i][0], HOURS[i][1], HOURS[i][2]);
        }
        List<DailyForecast> mDailyWeather = DateFormatter.getDailyWeather(context);
        SimpleDateFormat mDayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int i = 0; mDailyWeather != null && i < mDailyWeather.size() && i < DAYS.length; i++) {
            WeatherNotificationDaily.bindDay(context, remoteViews, mDailyWeather.get(i), mDayFormat, DAYS[i][0], DAYS[i][1], DAYS[i][2]);
        }

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        Intent reloadWidgetIntent = new Intent(context, WeatherService.class);
        reloadWidgetIntent.setAction("action_reload_widget");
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
