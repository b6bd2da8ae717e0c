// Stand-in for the weather library's details-screen listener registry (weather.client.core.service,
// not served): WeatherRepository hands each result to the listener added under the model's id.
package weather.client.core.service;

import java.util.HashMap;
import java.util.Map;

public class WeatherManager {
    private static final WeatherManager instance = new WeatherManager();
    private final Map<String, WeatherListener> listeners = new HashMap<>();

    public static WeatherManager getInstance() {
        return instance;
    }

    public synchronized void addListener(WeatherListener listener, String id) {
        listeners.put(id, listener);
    }

    public synchronized void removeListener(String id) {
        listeners.remove(id);
    }

    public synchronized WeatherListener getListener(String id) {
        return listeners.get(id);
    }
}
