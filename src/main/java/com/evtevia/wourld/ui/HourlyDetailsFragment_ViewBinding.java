/*
 * Connects HourlyDetailsFragment to its layout by finding each annotated view by id in the given
 * root and assigning it to the matching field, and clears those fields again on unbind.
 */
package com.evtevia.wourld.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtevia.wourld.ui.views.AVLoadingIndicatorView;
import com.speedox.wourld.weatherapp.R;

public class HourlyDetailsFragment_ViewBinding implements Unbinder {
    /**
     * This is non-null while bound. unbind clears it, which is how a second unbind is detected.
     */
    private HourlyDetailsFragment target;

    @UiThread
    public HourlyDetailsFragment_ViewBinding(HourlyDetailsFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field in its message, if the id is absent or the view has
        // another type, so a layout missing any of these five views fails at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
        target.flBannerAd = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flBannerAd'", FrameLayout.class);
        target.flBannerAdTop = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner_top, "field 'flBannerAdTop'", FrameLayout.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_indicator_view, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HourlyDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // After unbind the fragment's view fields are null and must not be used until the fragment
        // is bound again.
        this.target = null;

        target.toolbar = null;
        target.rvHourly = null;
        target.flBannerAd = null;
        target.flBannerAdTop = null;
        target.loadingIndicatorView = null;
    }
}
