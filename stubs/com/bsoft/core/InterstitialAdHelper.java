// Stand-in for the maker's ad library (com.bsoft.core, not served): full-screen ads load and
// show nothing.
package com.bsoft.core;

import android.app.Activity;

public class InterstitialAdHelper {

    public static void load(Activity activity, String adUnitId) {
    }

    public static void show() {
    }

    public static void destroy() {
    }
}
