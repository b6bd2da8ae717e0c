/*
 * Wires MainFragment to its layout: the constructor looks up each view by id, fills the fragment's
 * fields and attaches debounced click listeners that call the matching handler methods. Clickable
 * views are also kept in fields of this object so unbind can detach their listeners later. unbind
 * clears the fragment's fields and those listeners, and it throws if called a second time. Both
 * the constructor and unbind expect the UI thread.
 */
package com.evtevia.wourld.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.wourld.ui.views.toggleswitch.ToggleSwitch;
import com.speedox.wourld.weatherapp.R;

import me.relex.circleindicator.CircleIndicator;

public class MainFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared in unbind; a null value means the bindings are already
     * cleared.
     */
    private MainFragment target;

    /**
     * Each view with a click handler is kept here only so unbind can remove its listener.
     */
    private View navProVersionView;
    private View navButtonView;
    private View locationButtonView;
    private View managerLocationView;
    private View notificationView;
    private View unitSettingView;
    private View prepareView;
    private View widgetsView;
    private View moreAppView;
    private View shareAppView;
    private View feedbackView;
    private View changeWallpaperView;

    @UiThread
    public MainFragment_ViewBinding(final MainFragment target, View source) {
        // The target is kept so unbind can later null the same fields that are filled below.
        this.target = target;

        // A lookup throws if the id is missing or the view has the wrong type, and the quoted text
        // names the field in that error.
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
        target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'circleIndicator'", CircleIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);

        // This view is both a field and a click target, so its error text names the field and the
        // handler together.
        View tempView = Utils.findRequiredView(source, R.id.nav_pro_version, "field 'proVersion' and method 'onNavProVersion'");
        target.proVersion = tempView;
        navProVersionView = tempView;
        // ButterKnife's debouncing listener ignores a click that arrives while an earlier one is
        // still being handled, so a double tap runs the handler only once.
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavProVersion();
            }
        });
        target.dividerProVersion = Utils.findRequiredView(source, R.id.divider_pro_version, "field 'dividerProVersion'");

        target.flAdBanner = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flAdBanner'", FrameLayout.class);
        target.appNameAds = Utils.findRequiredViewAsType(source, R.id.app_name_ads, "field 'appNameAds'", TextView.class);
        target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");

        // Click-only views are never stored on the fragment, only in this object for later
        // cleanup.
        tempView = Utils.findRequiredView(source, R.id.btn_nav, "method 'onNavClick'");
        navButtonView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavClick();
            }
        });

        // Routes the location button to onLocationClick, which returns to the home page before
        // asking for permission.
        tempView = Utils.findRequiredView(source, R.id.btn_location, "method 'onLocationClick'");
        locationButtonView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLocationClick();
            }
        });

        tempView = Utils.findRequiredView(source, R.id.nav_manager_location, "method 'onNavManagerLocation'");
        managerLocationView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavManagerLocation();
            }
        });

        tempView = Utils.findRequiredView(source, R.id.nav_notification, "method 'onNavNotification'");
        notificationView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavNotification();
            }
        });

        // The unit settings entry shares this pattern; its handler also re-syncs the temperature
        // toggle from preferences through its callback.
        tempView = Utils.findRequiredView(source, R.id.nav_unit_setting, "method 'onNavUnitSettingClick'");
        unitSettingView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavUnitSettingClick();
            }
        });

        tempView = Utils.findRequiredView(source, R.id.nav_prepare, "method 'onNavPrepareClick'");
        prepareView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavPrepareClick();
            }
        });

        tempView = Utils.findRequiredView(source, R.id.nav_widgets, "method 'onNavWidgetsClick'");
        widgetsView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavWidgetsClick();
            }
        });

        tempView = Utils.findRequiredView(source, R.id.nav_more_app, "method 'onNavMoreAppClick'");
        moreAppView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavMoreAppClick();
            }
        });

        tempView = Utils.findRequiredView(source, R.id.nav_share_app, "method 'onNavShareAppClick'");
        shareAppView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavShareAppClick();
            }
        });

        tempView = Utils.findRequiredView(source, R.id.nav_feedback, "method 'onNavFeedback'");
        feedbackView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavFeedback();
            }
        });

        // Registered last; each of the twelve views kept for cleanup is detached in unbind.
        tempView = Utils.findRequiredView(source, R.id.nav_change_wallpaper, "method 'onNavChangeWallpaper'");
        changeWallpaperView = tempView;
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavChangeWallpaper();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        // A local copy is used because the field is cleared below before the fragment's fields are
        // reset.
        MainFragment target = this.target;

        // A second call finds the target already null and fails here instead of touching released
        // views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first, so the guard above catches any later call.
        this.target = null;

        // Nulling the fragment's fields drops its references to the old view tree; any use of them
        // after this would throw a NullPointerException.
        target.drawerLayout = null;
        target.textLocation = null;
        target.circleIndicator = null;
        target.viewPager = null;
        target.switchTemperature = null;
        target.proVersion = null;
        target.dividerProVersion = null;
        target.flAdBanner = null;
        target.appNameAds = null;
        target.topBar = null;

        // Listeners are detached before the references are dropped, so the views no longer point
        // back to the fragment.
        navProVersionView.setOnClickListener(null);
        navProVersionView = null;

        navButtonView.setOnClickListener(null);
        navButtonView = null;

        locationButtonView.setOnClickListener(null);
        locationButtonView = null;

        managerLocationView.setOnClickListener(null);
        managerLocationView = null;

        notificationView.setOnClickListener(null);
        notificationView = null;

        unitSettingView.setOnClickListener(null);
        unitSettingView = null;

        prepareView.setOnClickListener(null);
        prepareView = null;

        widgetsView.setOnClickListener(null);
        widgetsView = null;

        moreAppView.setOnClickListener(null);
        moreAppView = null;

        shareAppView.setOnClickListener(null);
        shareAppView = null;

        feedbackView.setOnClickListener(null);
        feedbackView = null;

        changeWallpaperView.setOnClickListener(null);
        changeWallpaperView = null;

    }
}
