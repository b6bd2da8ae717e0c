/*
 * Connects a NotificationSettingFragment to its inflated layout. The constructor looks up the
 * toolbar, the four switches and the two time labels by id and stores them in the fragment's
 * fields. It then attaches debounced click listeners that call onSelectTimeNotification and
 * onSelectTimeRepeat from their picker rows. unbind clears those fields and detaches the
 * listeners, and it may be called only once.
 */
package com.evtevia.wourld.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.speedox.wourld.weatherapp.R;

public class NotificationSettingFragment_ViewBinding implements Unbinder {
  private NotificationSettingFragment target;

  /**
   * The two picker rows are kept only so that unbind can remove their listeners.
   */
  private View viewSelectTimeNotification;

  private View viewSelectTimeRepeat;

  @UiThread
  public NotificationSettingFragment_ViewBinding(final NotificationSettingFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the view is absent or has another type, and the quoted text
    // names the field in the error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
    target.switchWarning = Utils.findRequiredViewAsType(source, R.id.switch_warning, "field 'switchWarning'", SwitchCompat.class);
    target.switchVibrate = Utils.findRequiredViewAsType(source, R.id.switch_vibrate, "field 'switchVibrate'", SwitchCompat.class);
    target.switchSound = Utils.findRequiredViewAsType(source, R.id.switch_sound, "field 'switchSound'", SwitchCompat.class);
    target.timeNotification = Utils.findRequiredViewAsType(source, R.id.time_notification, "field 'timeNotification'", TextView.class);
    target.textTimeRepeat = Utils.findRequiredViewAsType(source, R.id.time_repeat, "field 'textTimeRepeat'", TextView.class);
    // The row itself is not stored in the fragment; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.select_time_notification, "method 'onSelectTimeNotification'");
    viewSelectTimeNotification = view;
    // Repeated quick taps are dropped, so only one time dialog opens per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTimeNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_time_repeat, "method 'onSelectTimeRepeat'");
    viewSelectTimeRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTimeRepeat();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationSettingFragment target = this.target;
    // Calling unbind twice throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views of a layout that is gone.
    target.toolbar = null;
    target.switchNotification = null;
    target.switchWarning = null;
    target.switchVibrate = null;
    target.switchSound = null;
    target.timeNotification = null;
    target.textTimeRepeat = null;

    // Detaching the listeners drops their references to the fragment before the row views are
    // released.
    viewSelectTimeNotification.setOnClickListener(null);
    viewSelectTimeNotification = null;
    viewSelectTimeRepeat.setOnClickListener(null);
    viewSelectTimeRepeat = null;
  }
}
