/*
 * Static helpers for the app's screens, widgets and services: a network check, reverse geocoding
 * to a place name, LocationModel to and from JSON, loading the saved location list, the
 * time-format and warning settings read through AppPreferences, and screen-sized image decoding.
 * The custom wallpaper and the location list live in the app's private files folder under fixed
 * names, so saveWallpaper and loadCustomWallpaper share one file.
 */
package com.evtevia.wourld.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.bstech.weatherlib.models.LocationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    private static final String LOCATIONS_FILE = "location_list.json";
    private static final String WALLPAPER_FILE = "wallpaper.png";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network the answer is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "City, Country" for a position, or null when the geocoder has nothing. */
    public static String getLocationName(Context context, double lat, double lon) {
        try {
            // Asks for at most one address, in the device's default locale.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            // Falls back to the admin area when the address has no locality.
            String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
            // With a city the result reads like "Hanoi, Vietnam"; without one it is the bare
            // country name.
            return city == null ? address.getCountryName() : city + ", " + address.getCountryName();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The JSON that WeatherService stores as home_location_model. */
    public static String toJson(LocationModel model) {
        JSONObject json = new JSONObject();
        try {
            json.put("location_key", model.getLocationKey());
            json.put("name", model.name);
            json.put("address", model.address);
            json.put("latitude", model.getLatitude());
            json.put("longitude", model.getLongitude());
            json.put("time_zone", model.timeZone);
            json.put("tab_id", model.getTabId());
            json.put("tag", model.getTag());
        } catch (JSONException e) {
            // only non-finite doubles fail, and positions are finite
        }
        return json.toString();
    }

    public static LocationModel parseLocationModel(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        LocationModel model = new LocationModel();
        // optString with a null default leaves absent fields null on the model.
        model.setLocationKey(object.optString("location_key", null));
        model.name = object.optString("name", null);
        model.address = object.optString("address", null);
        // Latitude and longitude are required: a missing one throws JSONException to the caller.
        model.setLatitude(object.getDouble("latitude"));
        model.setLongitude(object.getDouble("longitude"));
        model.timeZone = object.optString("time_zone", null);
        model.setTabId(object.optString("tab_id", null));
        model.setTag(object.optString("tag", null));
        return model;
    }

    /** The locations ManagerLocationFragment saved; page i + 1 shows entry i. */
    public static List<LocationModel> loadSavedLocations(Context context) {
        List<LocationModel> locations = new ArrayList<>();
        File file = new File(context.getFilesDir(), LOCATIONS_FILE);
        if (!file.exists()) {
            return locations;
        }
        try {
            // The whole file is read as UTF-8 and parsed as one JSON array.
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String key = object.optString("location_key", null);
                // The listener key is "tab_" + tabId, so the tab id comes back from it.
                String tabId = object.optString("location_listener_key", "").replaceFirst("^tab_", "");
                // Trace: "tab_7" gives "7"; a missing key gives "" and a JSON null gives "null",
                // and both of those fall back to the location key.
                if (tabId.isEmpty() || "null".equals(tabId)) {
                    tabId = key;
                }
                locations.add(new LocationModel(key, object.optString("location_address", null), tabId, i + 1));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return locations;
    }

    public static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** In 12-hour mode the AM/PM marker follows one space. */
    public static String getTimePattern() {
        // Falls back to the 12-hour pattern when the setting was never stored.
        return AppPreferences.getInstance().getBoolean("is_24h_format", false) ? "HH:mm" : "hh:mm a";
    }

    /** The warnings' master switch: on while any single warning is on. */
    public static boolean isWarningEnabled() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Each switch defaults to on, so the result is false only when all four are stored as
        // false.
        return prefs.getBoolean("enable_umbrella", true) || prefs.getBoolean("enable_coat", true)
                || prefs.getBoolean("enable_low_temp", true) || prefs.getBoolean("enable_high_temp", true);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Decodes an image file, scaled down by powers of two to about the screen's size. */
    public static Bitmap decodeImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int[] screen = getScreenSize(context);
        options.inSampleSize = 1;
        // Doubles while both halved sides stay at least the screen's. Example: a 4320x7680 image
        // on a 1080x1920 screen goes to 2, then 4, and stops before 8, so it decodes at 1080x1920.
        while (options.outWidth / (options.inSampleSize * 2) >= screen[0]
                && options.outHeight / (options.inSampleSize * 2) >= screen[1]) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void saveWallpaper(Context context, Bitmap bitmap) throws IOException {
        // A null bitmap becomes an IOException, so callers handle one failure type.
        if (bitmap == null) {
            throw new IOException("no image");
        }
        // Overwrites any earlier wallpaper, and the stream is closed even if compress fails.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), WALLPAPER_FILE))) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The saved custom wallpaper, or null when there is none. */
    public static Bitmap loadCustomWallpaper(Context context) {
        File file = new File(context.getFilesDir(), WALLPAPER_FILE);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
