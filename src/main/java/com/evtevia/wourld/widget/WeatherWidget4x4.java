/*
 * Fills a 4x4 widget layout with up to five hourly slots and five daily slots from
 * WeatherDataHelper's lists, then hands the same RemoteViews to WeatherWidget4x2.updateWidget for
 * the rest. onUpdate repeats this for every widget id it receives.
 */
package com.evtevia.wourld.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import weather.app.data.helper.WeatherDataHelper;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.evtevia.wourld.utils.AppUtils;
import com.speedox.wourld.weatherapp.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 4x4 widget: what the 4x2 widget shows, plus the next five hours and the next five days.
 */
public class WeatherWidget4x4 extends BaseWidget {
    /**
     * Each row holds one slot's ids in the order label, icon, temperature, matching the last three
     * arguments of bindHour.
     */
    private static final int[][] HOURS = {
            {R.id.text_hourly_1, R.id.icon_hourly_1, R.id.text_temp_hourly_1},
            {R.id.text_hourly_2, R.id.icon_hourly_2, R.id.text_temp_hourly_2},
            {R.id.text_hourly_3, R.id.icon_hourly_3, R.id.text_temp_hourly_3},
            {R.id.text_hourly_4, R.id.icon_hourly_4, R.id.text_temp_hourly_4},
            {R.id.text_hourly_5, R.id.icon_hourly_5, R.id.text_temp_hourly_5}};
    /**
     * The same row layout for the five daily slots, passed to bindDay.
     */
    private static final int[][] DAYS = {
            {R.id.text_daily_1, R.id.icon_daily_1, R.id.text_temp_daily_1},
            {R.id.text_daily_2, R.id.icon_daily_2, R.id.text_temp_daily_2},
            {R.id.text_daily_3, R.id.icon_daily_3, R.id.text_temp_daily_3},
            {R.id.text_daily_4, R.id.icon_daily_4, R.id.text_temp_daily_4},
            {R.id.text_daily_5, R.id.icon_daily_5, R.id.text_temp_daily_5}};

    /**
     * Builds a fresh RemoteViews per widget id, so nothing carries over between ids.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget4x4);
        // The first five hours and days fill the fixed slots, as in the hourly and daily widgets.
        SimpleDateFormat mTimeFormat = new SimpleDateFormat(AppUtils.getTimePattern(), Locale.getDefault());
        List<HourlyWeather> mHourlyWeather = WeatherDataHelper.getHourlyWeather(context);
        // A null list or fewer than five entries leaves the remaining slots as the layout has
        // them; entries past the fifth are ignored.
        for (int i = 0; mHourlyWeather != null && i < mHourlyWeather.size() && i < HOURS.length; i++) {
            WeatherNotificationHourly.bindHour(context, remoteViews, mHourlyWeather.get(i), mTimeFormat, HOURS[i][0], HOURS[i][1], HOURS[i][2]);
        }
        // "EEE" gives the short weekday name in the default locale.
        SimpleDateFormat mDayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        List<DailyForecast> mDailyWeather = WeatherDataHelper.getDailyWeather(context);
        for (int i = 0; mDailyWeather != null && i < mDailyWeather.size() && i < DAYS.length; i++) {
            WeatherNotificationDaily.bindDay(context, remoteViews, mDailyWeather.get(i), mDayFormat, DAYS[i][0], DAYS[i][1], DAYS[i][2]);
        }
        // Runs last, after the slots are bound, on the same RemoteViews.
        WeatherWidget4x2.updateWidget(context, appWidgetManager, appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
