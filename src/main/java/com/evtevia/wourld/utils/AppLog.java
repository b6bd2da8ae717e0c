/*
 * Static pass-throughs to android.util.Log at info, debug and verbose levels, tag and message
 * unchanged.
 */
package com.evtevia.wourld.utils;

import android.util.Log;

public class AppLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }
}
