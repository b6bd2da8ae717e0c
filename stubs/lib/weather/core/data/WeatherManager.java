// Stand-in for the weather library's main-screen manager (lib.weather.core.data, not served):
// fetches a location's current, hourly and daily weather from the provider on a background
// thread, stores them in getDataDir as <locationKey>_current.json, _hourly.json, _daily.json,
// and hands them on the main thread to the listener added under the given key.
package lib.weather.core.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.bstech.weatherlib.models.LocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weather.lib.data.storage.WeatherStore;

public class WeatherManager {
    private static final WeatherManager instance = new WeatherManager();
    private final Map<String, WeatherListener> listeners = new HashMap<>();

    public static WeatherManager getInstance() {
        return instance;
    }

    public synchronized void addListener(WeatherListener listener, String key) {
        listeners.put(key, listener);
    }

    public synchronized void removeListener(String key) {
        listeners.remove(key);
    }

    private synchronized WeatherListener getListener(String key) {
        return listeners.get(key);
    }

    public void loadWeather(Context context, LocationModel model, String key) {
        loadWeather(context, model, key, null);
    }

    /** done (nullable) runs on the main thread after the three callbacks, on success or failure. */
    public void loadWeather(Context context, LocationModel model, String key, Runnable done) {
        Context app = context.getApplicationContext();
        String locationKey = model.getLocationKey();
        new Thread(() -> {
            if ("HOME".equals(model.getTabId()) || "home".equals(model.getTag()))
                WeatherStore.write(app, WeatherStore.HOME_FILE, locationKey);
            String current = load(app, locationKey, "current");
            String hourly = load(app, locationKey, "hourly");
            String daily = load(app, locationKey, "daily");
            new Handler(Looper.getMainLooper()).post(() -> {
                WeatherListener listener = getListener(key);
                if (listener != null) {
                    listener.onCurrentWeather(WeatherStore.object(current, CurrentWeather.class), model);
                    listener.onHourlyWeather(orEmpty(WeatherStore.list(hourly, HourlyWeather.class)), model);
                    listener.onDailyWeather(orEmpty(WeatherStore.list(daily, DailyForecast.class)), model);
                }
                if (done != null) done.run();
            });
        }).start();
    }

    private static String load(Context context, String locationKey, String section) {
        String body = WeatherStore.get("/weather/" + locationKey + "/" + section);
        if (body != null) WeatherStore.write(context, locationKey + "_" + section + ".json", body);
        return body;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : new ArrayList<>();
    }

    /** Blocking: the provider's nearest location to lat/lon, or null on failure. */
    public static LocationModel findLocation(double lat, double lon) {
        try {
            String body = WeatherStore.get("/locations?lat=" + lat + "&lon=" + lon);
            return body == null ? null : toModel(new JSONObject(body));
        } catch (Exception e) {
            return null;
        }
    }

    /** Blocking: the locations whose name contains text; empty on no match or failure. */
    public static List<LocationModel> searchLocations(String text) {
        List<LocationModel> result = new ArrayList<>();
        try {
            String body = WeatherStore.get("/locations?q=" + URLEncoder.encode(text, "UTF-8"));
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) result.add(toModel(array.getJSONObject(i)));
        } catch (Exception ignored) {
        }
        return result;
    }

    private static LocationModel toModel(JSONObject o) throws Exception {
        LocationModel model = new LocationModel();
        model.setLocationKey(o.getString("key"));
        model.name = o.getString("name");
        model.address = model.name;
        model.timeZone = o.optString("timeZone", null);
        model.setLatitude(o.getDouble("latitude"));
        model.setLongitude(o.getDouble("longitude"));
        return model;
    }
}
