/*
 * Finds WeatherFragment's views in the given root view and assigns them to its fields. It also
 * attaches debounced click listeners that call next10DayDetails, next24HoursDetails and
 * onWarningClick. Each lookup throws with the field's description when the id is missing or the
 * view has another type, so a layout mismatch shows up at bind time. unbind undoes all of it once:
 * it nulls every bound field on the fragment, removes the three listeners from the views it kept,
 * and refuses a second call.
 */
package com.evtevia.wourld.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evtevia.wourld.ui.views.chart.DailyChart;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.speedox.wourld.weatherapp.R;

/**
 * Hand-written like the other bindings (no annotation processor): ButterKnife.bind finds it by
 * name and binds WeatherFragment's 30 fields and 3 click handlers.
 */
public class WeatherFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private WeatherFragment target;
    /**
     * The three clickable views are kept here because unbind must still reach them to remove their
     * listeners after the fragment's own fields are nulled.
     */
    private View next10DaysView;
    private View next24HoursView;
    private View warningView;

    /**
     * Runs on the UI thread, after the layout holding every id below has been inflated into
     * source.
     */
    @UiThread
    public WeatherFragment_ViewBinding(final WeatherFragment target, View source) {
        this.target = target;

        // Reused for each of the three clickable views, so one View can be both stored in a field
        // and given its listener.
        View view;
        // The string argument is used only in the exception message when the view is absent or of
        // another type.
        target.nativeAdView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'nativeAdView'", UnifiedNativeAdView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        target.textWind = Utils.findRequiredViewAsType(source, R.id.text_wind, "field 'textWind'", TextView.class);
        target.textPressure = Utils.findRequiredViewAsType(source, R.id.text_pressure, "field 'textPressure'", TextView.class);
        target.textVisibility = Utils.findRequiredViewAsType(source, R.id.text_visibility, "field 'textVisibility'", TextView.class);
        target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
        // Found untyped first because the same view also needs a listener; castView then checks
        // that it is a TextView.
        view = Utils.findRequiredView(source, R.id.next_10_days, "field 'textNext10days' and method 'next10DayDetails'");
        target.textNext10days = Utils.castView(view, R.id.next_10_days, "field 'textNext10days'", TextView.class);
        next10DaysView = view;
        // ButterKnife's debouncing listener drops a further click that arrives before its posted
        // reset runs, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next10DayDetails();
            }
        });
        // Same pattern as the 10-day view, here for the 24-hour details.
        view = Utils.findRequiredView(source, R.id.next_24_hours, "field 'textNext24hour' and method 'next24HoursDetails'");
        target.textNext24hour = Utils.castView(view, R.id.next_24_hours, "field 'textNext24hour'", TextView.class);
        next24HoursView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next24HoursDetails();
            }
        });
        target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
        target.rvDaily = Utils.findRequiredViewAsType(source, R.id.rv_daily, "field 'rvDaily'", RecyclerView.class);
        target.dailyChart = Utils.findRequiredViewAsType(source, R.id.daily_chart, "field 'dailyChart'", DailyChart.class);
        target.textDewPoint = Utils.findRequiredViewAsType(source, R.id.text_dew_point, "field 'textDewPoint'", TextView.class);
        target.textTempMinMax = Utils.findRequiredViewAsType(source, R.id.text_temp_max_min, "field 'textTempMinMax'", TextView.class);
        target.textUVIndex = Utils.findRequiredViewAsType(source, R.id.text_uv_index, "field 'textUVIndex'", TextView.class);
        target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
        target.textHumidity = Utils.findRequiredViewAsType(source, R.id.text_humidity, "field 'textHumidity'", TextView.class);
        target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
        target.textTempUnit = Utils.findRequiredViewAsType(source, R.id.text_temp_unit, "field 'textTempUnit'", TextView.class);
        target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
        target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
        target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
        target.textAmPm = Utils.findRequiredViewAsType(source, R.id.text_am_pm, "field 'textAmPm'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.iconDegree = Utils.findRequiredViewAsType(source, R.id.im_do, "field 'iconDegree'", ImageView.class);
        // Stored as a plain View, since neither the field nor the click handler needs a narrower
        // type.
        view = Utils.findRequiredView(source, R.id.ll_warning, "field 'layoutWarning' and method 'onWarningClick'");
        target.layoutWarning = view;
        warningView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWarningClick();
            }
        });
        // These four are bound as plain Views with no type check.
        target.needCoat = Utils.findRequiredView(source, R.id.need_coat, "field 'needCoat'");
        target.warningHighTemp = Utils.findRequiredView(source, R.id.high_temp_warning, "field 'warningHighTemp'");
        target.warningLowTemp = Utils.findRequiredView(source, R.id.low_temp_warning, "field 'warningLowTemp'");
        target.needUmbrella = Utils.findRequiredView(source, R.id.need_umbrella, "field 'needUmbrella'");
        target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
    }

    /**
     * Throws IllegalStateException on a second call. After the first call all bound fields of the
     * fragment are null, so any code that uses them must run before this.
     */
    @Override
    @CallSuper
    public void unbind() {
        WeatherFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a later call takes the error branch above.
        this.target = null;

        target.nativeAdView = null;
        target.scrollView = null;
        target.textWind = null;
        target.textPressure = null;
        target.textVisibility = null;
        target.iconWeather = null;
        target.textNext10days = null;
        target.textNext24hour = null;
        target.rvHourly = null;
        target.rvDaily = null;
        target.dailyChart = null;
        target.textDewPoint = null;
        target.textTempMinMax = null;
        target.textUVIndex = null;
        target.textCloudCover = null;
        target.textHumidity = null;
        target.textTemperature = null;
        target.textTempUnit = null;
        target.textWeather = null;
        target.textDate = null;
        target.textTime = null;
        target.textAmPm = null;
        target.swipeRefreshLayout = null;
        target.iconDegree = null;
        target.layoutWarning = null;
        target.needCoat = null;
        target.warningHighTemp = null;
        target.warningLowTemp = null;
        target.needUmbrella = null;
        target.textRainProbability = null;

        // Removing the listeners keeps a late click from calling a handler whose view fields are
        // now null.
        next10DaysView.setOnClickListener(null);
        next10DaysView = null;
        next24HoursView.setOnClickListener(null);
        next24HoursView = null;
        warningView.setOnClickListener(null);
        warningView = null;
    }
}
