// Stand-in for the weather library's details-screen listener (weather.client.core.service, not served).
// Called on the main thread.
package weather.client.core.service;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.MinutelyForecast;
import com.bstech.weatherlib.models.WeatherAlert;

import java.util.List;

/**
 * Receives results loaded for a location, one method per kind of data, each paired with the
 * LocationModel they were loaded for.
 */
public interface WeatherListener {
    void onCurrentLoaded(List<CurrentWeather> result, LocationModel model);

    void onNextHoursLoaded(List<HourlyWeather> hours, LocationModel model);

    void onMinutelyLoaded(List<MinutelyForecast> result, LocationModel model);

    void onHourlyDataLoaded(List<HourlyWeather> hours, LocationModel model);

    void onDailyLoaded(List<DailyForecast> result, LocationModel model);

    void onAlertsLoaded(WeatherAlert result, LocationModel model);
}
