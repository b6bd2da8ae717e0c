// Stand-in for the maker's ad library (com.bsoft.core, not served): banner ads load nothing and
// leave the frame empty.
package com.bsoft.core;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public class BannerAdLoader {

    public static BannerAdLoader with(FragmentActivity activity, FrameLayout frame) {
        return new BannerAdLoader();
    }

    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
