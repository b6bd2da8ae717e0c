// Stand-in for the maker's ad library (com.bsoft.core, not served): the native-ad cache never
// holds an ad, so ad views keep their layout.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return new ArrayList<>();
    }
}
