/*
 * Fills the hourly home-screen widget with up to five hours from the cached hourly forecast. Each
 * hour shows a clock time, an icon and one temperature. onUpdate rebuilds each requested widget id
 * through updateWidget, which binds the hours, makes the whole widget open MainActivity and the
 * reload button start WeatherService, then pushes the views. While the inherited isLoading flag is
 * set, the method returns before pushing anything, so the widget keeps its previous content.
 */
package com.evtevia.wourld.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import weather.app.data.helper.WeatherDataHelper;

import com.bstech.weatherlib.models.HourlyWeather;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.utils.UnitFormatter;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.ui.MainActivity;
import com.speedox.wourld.weatherapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherNotificationHourly extends BaseWidget {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget_hourly);
        // The pattern comes from AppUtils.getTimePattern, the same source the 4x1 and 4x2 widgets
        // use for their clock, so hour labels match that format.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(AppUtils.getTimePattern(), Locale.getDefault());
        // An early return here means neither the data nor the click intents are refreshed during
        // loading.
        if (isLoading) return;
        List<HourlyWeather> mHourlyWeather = WeatherDataHelper.getHourlyWeather(context);
        // A null list still lets the click targets be wired and the views be pushed, leaving the
        // hour slots as the layout defines them.
        if (mHourlyWeather != null) {
            for (int i = 0; i < mHourlyWeather.size(); i++) {
                HourlyWeather hourlyWeather = mHourlyWeather.get(i);
                // Only the first five entries fill the five fixed slots; any later entries are
                // dropped, and missing entries leave their slots unset.
                if (i == 0) {
                    bindHour(context, remoteViews, hourlyWeather,mSimpleDateFormat, R.id.text_hourly_1, R.id.icon_hourly_1, R.id.text_temp_hourly_1);
                }  else if (i == 1) {
                    bindHour(context, remoteViews, hourlyWeather,mSimpleDateFormat, R.id.text_hourly_2, R.id.icon_hourly_2, R.id.text_temp_hourly_2);
                } else if (i ==2 ) {
                    bindHour(context, remoteViews, hourlyWeather,mSimpleDateFormat, R.id.text_hourly_3, R.id.icon_hourly_3, R.id.text_temp_hourly_3);
                } else if (i ==3 ) {
                    bindHour(context, remoteViews, hourlyWeather,mSimpleDateFormat, R.id.text_hourly_4, R.id.icon_hourly_4, R.id.text_temp_hourly_4);
                } else if (i ==4 ) {
                    bindHour(context, remoteViews, hourlyWeather,mSimpleDateFormat, R.id.text_hourly_5, R.id.icon_hourly_5, R.id.text_temp_hourly_5);
                }
            }
        }
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget id shares this PendingIntent,
        // and its extras are replaced on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);

        Intent reloadWidgetIntent = new Intent(context, WeatherService.class);
        reloadWidgetIntent.setAction("action_reload_widget");
        PendingIntent pi = PendingIntent.getService(context, 0, reloadWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btn_reload, pi);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public static void bindHour(Context context, RemoteViews remoteViews, HourlyWeather hourlyWeather,
                                SimpleDateFormat mSimpleDateFormat,
                                int textHour, int icon, int tempHour) {
        // epochDateTime is in seconds, so multiplying it by 1000 gives the milliseconds Date
        // needs.
        remoteViews.setTextViewText(textHour, mSimpleDateFormat.format(new Date(hourlyWeather.epochDateTime * 1000l)));
        remoteViews.setImageViewResource(icon, WeatherDataHelper.getIconResource(context, hourlyWeather.icon, false));
        // Only one temperature is shown, followed by a literal degree sign rather than a unit
        // string.
        remoteViews.setTextViewText(tempHour, UnitFormatter.formatTemperature( hourlyWeather.temperature)+"°");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
