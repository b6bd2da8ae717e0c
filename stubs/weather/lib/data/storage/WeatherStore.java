// Stand-in for the weather library's internals (not served): the provider's address, JSON to
// model mapping (JSON names = public field names), and the stored results in getDataDir.
package weather.lib.data.storage;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class WeatherStore {
    /** Holds the home location's key, for the widget getters. */
    public static final String HOME_FILE = "home_location_key";

    /** GET path from the provider (System property "weather.api.url"); null on failure. */
    public static String get(String path) {
        String base = System.getProperty("weather.api.url", "http://127.0.0.1:8089");
        return http.client.core.util.HttpUtils.fetch(base + path);
    }

    public static String read(Context context, String name) {
        try {
            File f = new File(StorageUtils.getDataDir(context), name);
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(Context context, String name, String text) {
        try {
            Files.write(new File(StorageUtils.getDataDir(context), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    /** The object in json, or null when json is null or not an object. */
    public static <T> T object(String json, Class<T> type) {
        try {
            return json == null ? null : fill(new JSONObject(json), type);
        } catch (Exception e) {
            return null;
        }
    }

    /** The objects of the array in json, or null when json is null or not an array. */
    public static <T> List<T> list(String json, Class<T> type) {
        try {
            if (json == null) return null;
            JSONArray array = new JSONArray(json);
            List<T> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) result.add(fill(array.getJSONObject(i), type));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> T fill(JSONObject o, Class<T> type) throws Exception {
        T item = type.newInstance();
        for (Field f : type.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName()) || o.isNull(f.getName())) continue;
            Class<?> t = f.getType();
            if (t == long.class) f.setLong(item, o.getLong(f.getName()));
            else if (t == int.class) f.setInt(item, o.getInt(f.getName()));
            else if (t == double.class) f.setDouble(item, o.getDouble(f.getName()));
            else if (t == String.class) f.set(item, o.getString(f.getName()));
        }
        return item;
    }
}
