package com.evtevia.wourld;

import android.app.Application;

import com.evtevia.wourld.receiver.AlarmReceiver;
import com.evtevia.wourld.utils.AppPreferences;

public class MyApplication extends Application {

    /** The pro purchase. Nothing in the app sets it. */
    public static boolean isProVersion = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
        AppPreferences preferences = AppPreferences.getInstance();
        // "setup_unit_value" means the unit setup is pending: set on the very first start only.
        if (!preferences.getBoolean("first_start_done", false)) {
            preferences.putBoolean("first_start_done", true);
            preferences.putBoolean("setup_unit_value", true);
            // The daily warning notification is on by default: at 7:00, as its settings show.
            AlarmReceiver.setAlarm(this, 7);
        }
    }
}
