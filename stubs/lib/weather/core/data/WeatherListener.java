// Stand-in for the weather library's main-screen listener (lib.weather.core.data, not served).
// Called on the main thread.
package lib.weather.core.data;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.bstech.weatherlib.models.IndoorAir;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.WeatherIndex;

import java.util.List;

/**
 * Receives a location's weather, one method per kind of data, each paired with the LocationModel
 * it belongs to.
 */
public interface WeatherListener {
    void onCurrentWeather(CurrentWeather weather, LocationModel model);

    void onHourlyWeather(List<HourlyWeather> hours, LocationModel model);

    void onDailyWeather(List<DailyForecast> days, LocationModel model);

    void onAirQuality(List<WeatherIndex> aqi, LocationModel model);

    void onLifeIndex(List<WeatherIndex> indexes, LocationModel model);

    void onIndoorAir(List<IndoorAir> air, LocationModel model);
}
