/*
 * Draws a wallpaper-backed layout. bindWallpaper sets or hides the background image from the
 * stored choice, then WeatherWidget4x1.updateWidget receives the same RemoteViews;
 * WeatherWidgetBg2 reuses bindWallpaper on its own layout.
 */
package com.evtevia.wourld.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.speedox.wourld.weatherapp.R;

/**
 * Background widget 1: what the 4x1 widget shows, over the chosen wallpaper.
 */
public class WeatherWidgetBg1 extends BaseWidget {
    /**
     * Indexed directly by the stored wallpaper number.
     */
    private static final int[] WALLPAPERS = {R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2,
            R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6,
            R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10,
            R.drawable.wallpaper11};

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget_bg_1);
        bindWallpaper(context, remoteViews);
        WeatherWidget4x1.updateWidget(context, appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * The "wallpaper_number" choice: 0..11 a built-in wallpaper, -2 the custom image (if it
     * loads), anything else no wallpaper.
     */
    static void bindWallpaper(Context context, RemoteViews remoteViews) {
        // With nothing stored the choice is -1, which shows no wallpaper.
        int number = AppPreferences.getInstance().getInt("wallpaper_number", -1);
        // Only -2 reads the custom file; a missing or undecodable file leaves bitmap null.
        Bitmap bitmap = number == -2 ? AppUtils.loadCustomWallpaper(context) : null;
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_wallpaper, bitmap);
        } else if (number >= 0) {
            remoteViews.setImageViewResource(R.id.iv_wallpaper, WALLPAPERS[number]);
        }
        // Trace: 3 shows wallpaper3; -2 with a saved image shows that image; -2 without one, or
        // -1, hides the view.
        remoteViews.setViewVisibility(R.id.iv_wallpaper, bitmap != null || number >= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each placed widget gets its own pass.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
