// Stand-in for the weather library's display helper (weather.lib.core.utils, not served).
package weather.lib.core.utils;

import android.content.Context;

import com.speedox.wourld.weatherapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherUtils {

    /** The app's drawable for an AccuWeather-style icon code (1..44); the flag is unused. */
    public static int getIconResource(Context context, int icon, boolean unused) {
        if (icon >= 6 && icon <= 8 || icon == 32) return R.drawable.ic_weather_cloud;
        if (icon == 11) return R.drawable.ic_weather_fog;
        if (icon >= 12 && icon <= 18 || icon >= 39 && icon <= 42) return R.drawable.ic_weather_rain;
        if (icon >= 19 && icon <= 29 || icon == 31 || icon == 43 || icon == 44) return R.drawable.ic_weather_snow;
        if (icon >= 33 && icon <= 38) return R.drawable.ic_weather_night;
        return R.drawable.ic_weather_sun;
    }

    /** t (epoch seconds) formatted in zone tzId (null: the device zone). */
    public static String formatTime(String tzId, long t, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(tzId != null ? TimeZone.getTimeZone(tzId) : TimeZone.getDefault());
        return format.format(new Date(t * 1000L));
    }
}
