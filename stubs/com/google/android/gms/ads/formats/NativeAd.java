// Stand-in for play-services-ads' native-ad formats (deprecated, gone by 22.0.0): only the
// image type that the app reads. No ad ever loads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
