/*
 * Puts the same wallpaper background as WeatherWidgetBg1, through its bindWallpaper, under a
 * layout whose content WeatherWidget4x2.updateWidget fills, one pass per widget id.
 */
package com.evtevia.wourld.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.speedox.wourld.weatherapp.R;

/**
 * Background widget 2: what the 4x2 widget shows, over the chosen wallpaper.
 */
public class WeatherWidgetBg2 extends BaseWidget {
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget_bg_2);
        // The wallpaper is set first, then the same RemoteViews go to WeatherWidget4x2.
        WeatherWidgetBg1.bindWallpaper(context, remoteViews);
        WeatherWidget4x2.updateWidget(context, appWidgetManager, appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
