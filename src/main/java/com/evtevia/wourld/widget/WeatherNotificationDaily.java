/*
 * Fills the daily home-screen widget with up to five days from the cached daily forecast. Each day
 * shows an abbreviated weekday name, an icon and a max | min temperature. onUpdate rebuilds each
 * requested widget id through updateWidget. That method binds the days, makes the whole widget
 * open MainActivity and the reload button start WeatherService, then pushes the views. While the
 * inherited isLoading flag is set, nothing is pushed, so the widget keeps what it last showed.
 */
package com.evtevia.wourld.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.DailyForecast;
import com.evtevia.wourld.utils.UnitFormatter;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.ui.MainActivity;
import com.speedox.wourld.weatherapp.R;

import weather.app.data.helper.WeatherDataHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherNotificationDaily extends BaseWidget {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget_daily);
        // Returning here skips updateAppWidget entirely, so the click intents are not re-attached
        // on this pass either.
        if (isLoading) return;
        // "EEE" gives the abbreviated weekday name in the device's default locale.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("EEE", Locale.getDefault());

        List<DailyForecast> mDailyWeather = WeatherDataHelper.getDailyWeather(context);
        // A null list skips the binding, but the click targets are still wired and the widget is
        // still pushed, so the day slots show whatever the layout itself defines.
        if (mDailyWeather != null) {
            for (int i = 0; i < mDailyWeather.size(); i++) {
                DailyForecast dailyWeather
                        = mDailyWeather.get(i);
                // The layout has five fixed slots. Entries past index 4 are ignored, and with
                // fewer than five entries the later slots are left unset.
                if (i == 0) {
                    bindDay(context, remoteViews, dailyWeather,mSimpleDateFormat, R.id.text_daily_1, R.id.icon_daily_1, R.id.text_temp_daily_1);
                }  else if (i == 1) {
                    bindDay(context, remoteViews, dailyWeather,mSimpleDateFormat, R.id.text_daily_2, R.id.icon_daily_2, R.id.text_temp_daily_2);
                } else if (i ==2 ) {
                    bindDay(context, remoteViews, dailyWeather,mSimpleDateFormat, R.id.text_daily_3, R.id.icon_daily_3, R.id.text_temp_daily_3);
                } else if (i ==3 ) {
                    bindDay(context, remoteViews, dailyWeather,mSimpleDateFormat, R.id.text_daily_4, R.id.icon_daily_4, R.id.text_temp_daily_4);
                } else if (i ==4 ) {
                    bindDay(context, remoteViews, dailyWeather,mSimpleDateFormat, R.id.text_daily_5, R.id.icon_daily_5, R.id.text_temp_daily_5);
                }
            }
        }
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every widget id share one PendingIntent,
        // and each call refreshes that intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        Intent reloadWidgetIntent = new Intent(context, WeatherService.class);
        reloadWidgetIntent.setAction("action_reload_widget");
        PendingIntent pi = PendingIntent.getService(context, 0, reloadWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_reload, pi);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public static void bindDay(Context context, RemoteViews remoteViews, DailyForecast dailyWeather,
                               SimpleDateFormat mSimpleDateFormat,
                               int textDay, int icon, int tempDay) {
        // time holds epoch seconds, so it is multiplied by 1000 to give the milliseconds that Date
        // expects.
        remoteViews.setTextViewText(textDay, mSimpleDateFormat.format(new Date(dailyWeather.time * 1000l)));
        remoteViews.setImageViewResource(icon, WeatherDataHelper.getIconResource(context, dailyWeather.weatherIcon, false));
        // If formatTemperature returns "31" and "24", the slot reads "31° | 24°".
        remoteViews.setTextViewText(tempDay, UnitFormatter.formatTemperature( dailyWeather.maxTemperature)
                          +"° | "+ UnitFormatter.formatTemperature( dailyWeather.minTemperature)+"°");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
