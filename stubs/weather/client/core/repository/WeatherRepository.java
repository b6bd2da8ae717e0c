// Stand-in for the weather library's details-screen loader (weather.client.core.repository, not
// served): fetches a location's hours or days from the provider on a background thread and hands
// them on the main thread to the listener that WeatherManager holds under model.getId()
// (an empty list on failure). Times are epoch seconds.
package weather.client.core.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.bstech.weatherlib.models.LocationModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import weather.client.core.service.WeatherListener;
import weather.client.core.service.WeatherManager;
import weather.lib.data.storage.WeatherStore;

public class WeatherRepository {

    /** The coming 24 hours (72 when premium), from the current hour -> onNextHoursLoaded. */
    public static void loadNextHours(Context context, LocationModel model, boolean premium) {
        loadHours(model, false, hours -> {
            long now = System.currentTimeMillis() / 1000;
            List<HourlyWeather> result = new ArrayList<>();
            for (HourlyWeather h : hours)
                if (h.epochDateTime + 3600 > now && result.size() < (premium ? 72 : 24)) result.add(h);
            return result;
        });
    }

    /** The hours, from the current hour on, of the day holding epochDateTime in zone tzId -> onHourlyDataLoaded. */
    public static void loadHoursOfDay(Context context, LocationModel model, long epochDateTime, int dayNumber, String tzId) {
        loadHours(model, true, hours -> {
            long start = dayStart(epochDateTime, tzId);
            long end = dayStart(start + 36 * 3600, tzId);
            long now = System.currentTimeMillis() / 1000;
            List<HourlyWeather> result = new ArrayList<>();
            for (HourlyWeather h : hours)
                if (h.epochDateTime >= start && h.epochDateTime < end && h.epochDateTime + 3600 > now) result.add(h);
            return result;
        });
    }

    /** Today's hours (in the model's zone) that began before now -> onNextHoursLoaded. */
    public static void loadEarlierHours(Context context, LocationModel model) {
        loadHours(model, false, hours -> {
            long now = System.currentTimeMillis() / 1000;
            long start = dayStart(now, model.timeZone);
            List<HourlyWeather> result = new ArrayList<>();
            for (HourlyWeather h : hours)
                if (h.epochDateTime >= start && h.epochDateTime < now) result.add(h);
            return result;
        });
    }

    /** The location's days -> onDailyLoaded. */
    public static void loadDaily(Context context, LocationModel model) {
        new Thread(() -> {
            List<DailyForecast> days = WeatherStore.list(
                    WeatherStore.get("/weather/" + model.getLocationKey() + "/daily"), DailyForecast.class);
            new Handler(Looper.getMainLooper()).post(() -> {
                WeatherListener listener = WeatherManager.getInstance().getListener(model.getId());
                if (listener != null) listener.onDailyLoaded(days != null ? days : new ArrayList<>(), model);
            });
        }).start();
    }

    private interface Filter {
        List<HourlyWeather> apply(List<HourlyWeather> hours);
    }

    private static void loadHours(LocationModel model, boolean dayData, Filter filter) {
        new Thread(() -> {
            List<HourlyWeather> hours = WeatherStore.list(
                    WeatherStore.get("/weather/" + model.getLocationKey() + "/hourly"), HourlyWeather.class);
            List<HourlyWeather> result = hours != null ? filter.apply(hours) : new ArrayList<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                WeatherListener listener = WeatherManager.getInstance().getListener(model.getId());
                if (listener == null) return;
                if (dayData) listener.onHourlyDataLoaded(result, model);
                else listener.onNextHoursLoaded(result, model);
            });
        }).start();
    }

    private static long dayStart(long epochSeconds, String tzId) {
        Calendar c = Calendar.getInstance(tzId != null ? TimeZone.getTimeZone(tzId) : TimeZone.getDefault());
        c.setTimeInMillis(epochSeconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }
}
