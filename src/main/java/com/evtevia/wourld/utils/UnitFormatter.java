package com.evtevia.wourld.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Shows weather values in the units the unit settings store. The models hold °C, km, mb, km/h
 * and mm; -999 marks a missing value and is never converted.
 */
public class UnitFormatter {
    public static final int MISSING = -999;

    private static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    private static boolean isCelsius() {
        return prefs().getBoolean("is_celsius_unit", false);
    }

    /** The value with the given number of decimals and its unit, e.g. "29.88 inHg". */
    private static String format(double value, double factor, int decimals, String unit) {
        double v = value == MISSING ? MISSING : value * factor;
        return String.format(Locale.US, "%." + decimals + "f", v) + " " + unit;
    }

    public static String getTemperatureUnit(Context context) {
        return isCelsius() ? "°C" : "°F";
    }

    /** °C in, whole degrees of the chosen unit out. */
    public static int convertTemperature(double celsius) {
        if (celsius == MISSING) {
            return MISSING;
        }
        return (int) Math.round(isCelsius() ? celsius : celsius * 9 / 5 + 32);
    }

    public static String formatTemperature(double celsius) {
        return String.valueOf(convertTemperature(celsius));
    }

    public static CharSequence formatVisibility(double km) {
        return prefs().getInt("visibility_unit", 0) == 1
                ? format(km, 0.621371, 1, "mi") : format(km, 1, 1, "km");
    }

    public static CharSequence formatPressure(double mb) {
        switch (prefs().getInt("pressure_unit", 0)) {
            case 1:
                return format(mb, 0.02953, 2, "inHg");
            case 2:
                return format(mb, 0.750062, 0, "mmHg");
            default:
                return format(mb, 1, 0, "mb");
        }
    }

    public static String formatWindSpeed(double kmh) {
        switch (prefs().getInt("wind_speed_unit", 0)) {
            case 1:
                return format(kmh, 0.621371, 0, "mph");
            case 2:
                return format(kmh, 1 / 3.6, 1, "m/s");
            default:
                return format(kmh, 1, 0, "km/h");
        }
    }

    public static String formatPrecipitation(double mm) {
        return prefs().getInt("precipitation_unit", 0) == 1
                ? format(mm, 0.0393701, 2, "in") : format(mm, 1, 1, "mm");
    }
}
