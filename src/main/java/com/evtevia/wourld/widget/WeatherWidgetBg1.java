package com.evtevia.wourld.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import weather.app.data.helper.DateFormatter;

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

/**
 * Background widget 1: what the 4x1 widget shows, over the chosen wallpaper.
 */
public class WeatherWidgetBg1 extends BaseWidget {
    private static final int[] WALLPAPERS = {R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2,
            R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6,
            R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10,
            R.drawable.wallpaper11};

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget_bg_1);
        bindWallpaper(context, remoteViews);
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(AppUtils.getTimePattern(), Locale.getDefault());
        SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());

        String mTime = mSimpleDateFormat.format(new Date());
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

        String mCity = AppPreferences.getInstance().getString("cur_city_name", "");
        remoteViews.setTextViewText(R.id.text_date, mDateFormat.format(new Date()) + " | " + mCity);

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

        CurrentWeather mWeather = DateFormatter.getCurrentWeather(context);
        if (mWeather != null) {
            remoteViews.setTextViewText(R.id.text_temperature, UnitFormatter.formatTemperature(mWeather.temperature) + UnitFormatter.getTemperatureUnit(context));
            remoteViews.setImageViewResource(R.id.icon_weather, DateFormatter.getMainIconResource(context, mWeather.weatherIcon, false));
            remoteViews.setTextViewText(R.id.text_weather, mWeather.weatherText);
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

    /**
     * The "wallpaper_number" choice: 0..11 a built-in wallpaper, -2 the custom image (if it
     * loads), anything else no wallpaper.
     */
    static void bindWallpaper(Context context, RemoteViews remoteViews) {
        int number = AppPreferences.getInstance().getInt("wallpaper_number", -1);
        Bitmap bitmap = number == -2 ? AppUtils.loadCustomWallpaper(context) : null;
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_wallpaper, bitmap);
        } else if (number >= 0) {
            remoteViews.setImageViewResource(R.id.iv_wallpaper, WALLPAPERS[number]);
        }
        remoteViews.setViewVisibility(R.id.iv_wallpaper, bitmap != null || number >= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
