/*
 * Connects a ManagerLocationFragment to its inflated layout. The constructor looks up each view by
 * id, stores it in the fragment's fields and attaches click listeners that call onHomeClick and
 * onAddLocation. unbind undoes all of this, and it may run only once per binding.
 */
package com.evtevia.wourld.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.speedox.wourld.weatherapp.R;

public class ManagerLocationFragment_ViewBinding implements Unbinder {
  private ManagerLocationFragment target;

  /**
   * Kept so that unbind can detach the click listener from this view.
   */
  private View viewCurLocation;

  private View viewAddLocation;

  @UiThread
  public ManagerLocationFragment_ViewBinding(final ManagerLocationFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the view is missing or has the wrong type; the quoted text
    // names the field or method in the error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvLocation = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'rvLocation'", RecyclerView.class);
    // One view serves as both the current-location label field and the home click target, so it is
    // found once and then cast.
    view = Utils.findRequiredView(source, R.id.text_cur_location, "field 'textCurLocation' and method 'onHomeClick'");
    target.textCurLocation = Utils.castView(view, R.id.text_cur_location, "field 'textCurLocation'", TextView.class);
    viewCurLocation = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap does not report the selection twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClick();
      }
    });
    target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_add_location, "method 'onAddLocation'");
    viewAddLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagerLocationFragment target = this.target;
    // A second call throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fragment's view fields so it no longer holds views from a destroyed layout.
    target.toolbar = null;
    target.rvLocation = null;
    target.textCurLocation = null;
    target.ivWallpaper = null;

    // Removing the listeners drops their references to the fragment before the views are released.
    viewCurLocation.setOnClickListener(null);
    viewCurLocation = null;
    viewAddLocation.setOnClickListener(null);
    viewAddLocation = null;
  }
}
