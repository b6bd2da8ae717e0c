/*
 * Binds the ad row's holder: the parent constructor binds the fourteen daily fields first, so an
 * ad layout must contain those views as well as ad_view. unbind clears adView and then calls the
 * parent, and the parent's own guard makes a second call throw.
 */
package com.evtevia.wourld.ui.adapters;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.speedox.wourld.weatherapp.R;

public class DailyDetailsAdapter$NativeAdsViewHolder_ViewBinding
    extends DailyDetailsAdapter$DailyViewHolder_ViewBinding {
  /**
   * A separate field is kept here because the parent's target field is private.
   */
  private DailyDetailsAdapter.NativeAdsViewHolder target;

  @UiThread
  public DailyDetailsAdapter$NativeAdsViewHolder_ViewBinding(
      DailyDetailsAdapter.NativeAdsViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", UnifiedNativeAdView.class);
  }

  @Override
  public void unbind() {
    DailyDetailsAdapter.NativeAdsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;

    super.unbind();
  }
}
