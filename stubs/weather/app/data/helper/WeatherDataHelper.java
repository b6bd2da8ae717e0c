// Stand-in for the weather library's widget helper (weather.app.data.helper, not served):
// the home location's stored results, and the icons.
package weather.app.data.helper;

import android.content.Context;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;

import java.util.List;

import weather.lib.data.storage.WeatherStore;

public class WeatherDataHelper {

    /** The home location's stored current weather; null when none. */
    public static CurrentWeather getCurrentWeather(Context context) {
        return WeatherStore.object(home(context, "_current.json"), CurrentWeather.class);
    }

    /** The home location's stored hours; null when none. */
    public static List<HourlyWeather> getHourlyWeather(Context context) {
        return WeatherStore.list(home(context, "_hourly.json"), HourlyWeather.class);
    }

    /** The home location's stored days; null when none. */
    public static List<DailyForecast> getDailyWeather(Context context) {
        return WeatherStore.list(home(context, "_daily.json"), DailyForecast.class);
    }

    public static int getIconResource(Context context, int icon, boolean unused) {
        return weather.lib.core.utils.WeatherUtils.getIconResource(context, icon, unused);
    }

    public static int getMainIconResource(Context context, int icon, boolean unused) {
        return weather.lib.core.utils.WeatherUtils.getIconResource(context, icon, unused);
    }

    private static String home(Context context, String suffix) {
        String key = WeatherStore.read(context, WeatherStore.HOME_FILE);
        return key == null ? null : WeatherStore.read(context, key + suffix);
    }
}
