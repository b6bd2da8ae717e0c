/*
 * Process-wide holder of one private SharedPreferences file. init must run once before getInstance
 * is used, after which every getter and putter reads or writes by key, returning the caller's
 * default for an absent key.
 */
package com.evtevia.wourld.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings: one SharedPreferences file, read and written by key. */
public class AppPreferences {

    /**
     * Null until init runs, so getInstance returns null before that.
     */
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("weather_app_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context keeps no activity alive; a second call replaces the instance.
        instance = new AppPreferences(context.getApplicationContext());
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes the file in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
