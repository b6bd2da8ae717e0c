// Stand-in for play-services-ads' UnifiedNativeAd (deprecated, gone by 22.0.0): only the
// getters that the app calls. No ad ever loads.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
