package com.evtevia.wourld.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the home-screen widgets: the shared loading/time-only flags, and an update broadcast
 * that refreshes every placed widget of the receiving class.
 */
public class BaseWidget extends AppWidgetProvider {
    // True while WeatherService reloads the home weather: the widgets show their spinner.
    public static boolean isLoading;
    // True for a clock-only refresh: the widgets push just the time and date.
    public static boolean updateTimeOnly;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        } else {
            super.onReceive(context, intent);
        }
    }
}
