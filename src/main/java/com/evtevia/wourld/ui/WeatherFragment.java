/*
 * Shows the weather for one location tab and keeps its views in step with results from a
 * background service. requestWeather registers the fragment with WeatherManager and starts
 * WeatherService. The listener callbacks store each result and post a message to a Handler, and
 * the handler copies the result into the lists and views. Three loaded flags let the
 * pull-to-refresh spinner stop only after current, hourly and daily data have all arrived. The
 * home tab loads its location from preferences and also shows the coat, temperature and umbrella
 * warnings.
 */
package com.evtevia.wourld.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.weather.core.data.WeatherListener;
import lib.weather.core.data.WeatherManager;

import lib.weather.core.util.DateFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bsoft.core.NativeAdManager;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.bstech.weatherlib.models.IndoorAir;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.WeatherIndex;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evtevia.wourld.MyApplication;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.UnitFormatter;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.ui.adapters.DailyShortAdapter;
import com.evtevia.wourld.ui.adapters.HourlyShortAdapter;
import com.evtevia.wourld.ui.views.chart.ChartEntry;
import com.evtevia.wourld.ui.views.chart.DailyChart;
import com.speedox.wourld.weatherapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Acts as the weather listener, the row-click listener of the daily list and the draw listener of
 * the daily chart, so results, clicks and chart layout all come back through this class.
 */
public class WeatherFragment extends Fragment implements WeatherListener,
    DailyShortAdapter.DailyAdapterListener, DailyChart.DailyChartListener {
  /**
   * ButterKnife.bind in onCreateView fills every bound view, so none of them can be used before
   * that call. This one is set back to null in onDestroyView.
   */
  @BindView(R.id.ad_view) UnifiedNativeAdView nativeAdView;
  @BindView(R.id.scroll_view) NestedScrollView scrollView;
  @BindView(R.id.text_wind) TextView textWind;
  @BindView(R.id.text_pressure) TextView textPressure;
  @BindView(R.id.text_visibility) TextView textVisibility;
  @BindView(R.id.icon_weather) ImageView iconWeather;
  @BindView(R.id.next_10_days) TextView textNext10days;
  @BindView(R.id.next_24_hours) TextView textNext24hour;
  @BindView(R.id.rv_hourly) RecyclerView rvHourly;
  @BindView(R.id.rv_daily) RecyclerView rvDaily;
  @BindView(R.id.daily_chart) DailyChart dailyChart;

  @BindView(R.id.text_dew_point) TextView textDewPoint;
  @BindView(R.id.text_temp_max_min) TextView textTempMinMax;
  @BindView(R.id.text_uv_index) TextView textUVIndex;
  @BindView(R.id.text_cloud_cover) TextView textCloudCover;
  @BindView(R.id.text_humidity) TextView textHumidity;
  @BindView(R.id.text_temperature) TextView textTemperature;
  @BindView(R.id.text_temp_unit) TextView textTempUnit;
  @BindView(R.id.text_weather) TextView textWeather;

  @BindView(R.id.text_date) TextView textDate;
  @BindView(R.id.text_time) TextView textTime;
  @BindView(R.id.text_am_pm) TextView textAmPm;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.im_do) ImageView iconDegree;
  /**
   * Container for the four warning views below. It is shown while at least one of them is visible
   * and hidden when all four are GONE.
   */
  @BindView(R.id.ll_warning) View layoutWarning;
  @BindView(R.id.need_coat) View needCoat;
  @BindView(R.id.high_temp_warning) View warningHighTemp;
  @BindView(R.id.low_temp_warning) View warningLowTemp;
  @BindView(R.id.need_umbrella) View needUmbrella;
  @BindView(R.id.text_rain_probability) TextView textRainProbability;

  /**
   * initViews replaces this list with the instance handed to dailyAdapter. The handler clears and
   * refills that same instance so the adapter sees the new rows.
   */
  private List<DailyForecast> dailyList = new ArrayList<>();

  private DailyShortAdapter dailyAdapter;
  private HourlyShortAdapter hourlyAdapter;
  /**
   * Parent fragment that receives the scroll state for its top bar. It is null when this fragment
   * is not nested in a MainFragment.
   */
  private MainFragment mainFragment;
  /**
   * Replaced by onCreateView, onCurrentWeather, setLocation and reloadLocation. Its timeZone is
   * overwritten each time current, hourly or daily data is shown.
   */
  private LocationModel locationModel;
  /**
   * Created in initViews and shared with hourlyAdapter, so the handler depends on initViews having
   * run.
   */
  private List<HourlyWeather> hourlyList;
  /**
   * Last current weather that was shown. The update methods return early while it is null.
   */
  private CurrentWeather weather;
  private AppPreferences settings;

  // Pending data for dailyList and hourlyList, handed over to the handler
  private List<DailyForecast> pendingDaily;
  /**
   * Each slot holds only the latest list. If two callbacks arrive before their messages are
   * handled, both messages copy the later list.
   */
  private List<HourlyWeather> pendingHourly;

  /**
   * Values of Message.what, telling the handler which result arrived.
   */
  private static final int MSG_WEATHER = 1;
  private static final int MSG_HOURLY = 2;
  private static final int MSG_DAILY = 3;
  // Refreshing stops once current, daily and hourly data have all arrived
  private boolean weatherLoaded = false;
  private boolean dailyLoaded = false;
  private boolean hourlyLoaded = false;
  /**
   * Set only in onCreateView, when the tab id equals HOME_MODE. It controls the warnings,
   * hideLoading and which path refreshWeather takes.
   */
  private boolean isHome = false;

  /**
   * The no-argument Handler binds to the looper of the thread that constructs the fragment, so all
   * view updates in handleMessage run on that thread.
   */
  @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_WEATHER:
          showWeather((CurrentWeather) msg.obj);
          // showWeather returns early on null, but the flag is still set, so a null result still
          // counts as arrived.
          weatherLoaded = true;
          break;
        case MSG_HOURLY:
          hourlyList.clear();
          hourlyList.addAll(pendingHourly);

          if (hourlyList.size() > 0) {
            // The time zone of the first hourly entry replaces the location's. The daily branch
            // does the same, so whichever result is handled last decides the zone.
            locationModel.timeZone = DateFormatter.toTimeZoneId(hourlyList.get(0).timeZone);
            hourlyAdapter.setTimeZone(locationModel.timeZone);
          }

          hourlyAdapter.notifyDataSetChanged();
          hourlyLoaded = true;
          // Runs after the copy because the umbrella check reads the first hourly entry.
          updateUmbrellaWarning();
          break;

        case MSG_DAILY:
          dailyList.clear();
          dailyList.addAll(pendingDaily);

          if (dailyList.size() > 0) {
            String timeZoneId = DateFormatter.toTimeZoneId(dailyList.get(0).timeZone);
            dailyAdapter.setTimeZone(timeZoneId);
            locationModel.timeZone = timeZoneId;
          }
          dailyAdapter.notifyDataSetChanged();
          // Runs after the copy because updateDailyChart builds its entries from dailyList.
          updateDailyChart();
          dailyLoaded = true;
          break;
      }

      // requestWeather resets all three flags. For example, if current and daily data arrive but
      // hourly data never does, the spinner keeps turning.
      if (weatherLoaded && dailyLoaded && hourlyLoaded) {
        if (isHome && getActivity() != null) {
          ((MainActivity) getActivity()).hideLoading();
        }
        swipeRefreshLayout.setRefreshing(false);
      }
      super.handleMessage(msg);
    }
  };

  private void initViews() {
    // The label for the hourly section depends on MyApplication.isProVersion.
    textNext24hour.setText(
        getString(MyApplication.isProVersion ? R.string._72_hours_next : R.string._24_hours_next));
    textNext10days.setText(getString(R.string.more_details));

    dailyChart.setListener(this);

    swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#1976D2"));
    // Pull-to-refresh goes through refreshWeather, which checks the network first.
    swipeRefreshLayout.setOnRefreshListener(() -> refreshWeather());

    hourlyList = new ArrayList<>();
    hourlyAdapter = new HourlyShortAdapter(getContext(), hourlyList);
    rvHourly.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    rvHourly.setAdapter(hourlyAdapter);

    dailyList = new ArrayList<>();
    dailyAdapter = new DailyShortAdapter(getContext(), dailyList);
    dailyAdapter.setListener(this);
    rvDaily.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    rvDaily.setAdapter(dailyAdapter);
    // The daily list sits inside the NestedScrollView, so its own scrolling is turned off and the
    // outer view scrolls as one.
    rvDaily.setNestedScrollingEnabled(false);

    mainFragment = (MainFragment) getParentFragment();

    // The cast picks the NestedScrollView listener type for the lambda. Scrolling from 300 to 120
    // gives updateTopBar(true, false), and reaching 0 passes true as the second argument.
    scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
        (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
      if (mainFragment == null) return;
      boolean isScrollUp = scrollY < oldScrollY;
      mainFragment.updateTopBar(isScrollUp, scrollY == 0);
    });
  }

  /**
   * Picks one of the shared native ads at random: nextInt(size) returns 0 to size-1. Nothing is
   * bound when the list is empty.
   */
  private void loadNativeAd() {
    List<UnifiedNativeAd> unifiedNativeAds = NativeAdManager.getInstance().getNativeAds();

    if (!unifiedNativeAds.isEmpty()) {
      Random rd = new Random();
      UnifiedNativeAd ad = unifiedNativeAds.get(rd.nextInt(unifiedNativeAds.size()));
      bindNativeAd(ad, nativeAdView);
    }
  }

  /**
   * The flags are reset first so that a true value left from an earlier load cannot stop the
   * spinner early. The listener is registered under "tab_" plus the tab id, which is the same key
   * onDestroy removes, and this happens before the service is started.
   */
  private void requestWeather() {
    weatherLoaded = false;
    dailyLoaded = false;
    hourlyLoaded = false;
    WeatherManager.getInstance().addListener(this, "tab_" + locationModel.getTabId());
    Intent intent = new Intent(getContext(), WeatherService.class);
    intent.putExtra("LocationModel", locationModel);
    intent.setAction("action_weather_home");
    requireActivity().startService(intent);
  }

  private void refreshWeather() {
    // Refresh sets loadMode to 0, while the home path in onCreateView sets it to 1.
    locationModel.loadMode = 0;

    // When offline, no result will come back, so the network dialog is shown and the spinner is
    // stopped at once.
    if (AppUtils.isNetworkAvailable(requireContext())) {
      if (isHome) {
        ((MainActivity) requireActivity()).loadHomeLocation(false);
      } else {
        requestWeather();
      }
    } else {
      ((MainActivity) requireActivity()).showNetworkDialog();
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  private void showInterstitialAd() {
    if (getActivity() != null) {
      ((MainActivity) getActivity()).showInterstitialAd();
    }
  }

  /**
   * Shows the ad view only in the free version, and only while the view is still bound.
   */
  private void showNativeAd() {
    if (!MyApplication.isProVersion && nativeAdView != null) {
      nativeAdView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Checks only the first hourly entry against the stored threshold, which defaults to 50. A rain
   * probability of 60 shows the umbrella and the container, and 40 hides the umbrella. The
   * container is hidden here only when all four warnings are GONE.
   */
  @SuppressLint("SetTextI18n")
  private void updateUmbrellaWarning() {
    if (hourlyList.isEmpty()) {
      return;
    }

    HourlyWeather current = hourlyList.get(0);
    if (isHome && settings.getBoolean("enable_umbrella", true)
        && current.rainProbability >= settings.getInt("value_umbrella", 50)) {
      layoutWarning.setVisibility(View.VISIBLE);
      needUmbrella.setVisibility(View.VISIBLE);
      textRainProbability.setText(getString(R.string.rain_probability) + " "+ current.rainProbability + "%");
    } else {
      needUmbrella.setVisibility(View.GONE);
    }

    if (needUmbrella.getVisibility() == View.GONE &&
        needCoat.getVisibility() == View.GONE &&
        warningHighTemp.getVisibility() == View.GONE &&
        warningLowTemp.getVisibility() == View.GONE) {
      layoutWarning.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.next_10_days) void next10DayDetails() {
    // An empty location key means no location is loaded yet, for example on a home tab with no
    // saved location, so the details screen is not opened.
    if (TextUtils.isEmpty(locationModel.getLocationKey())) return;
    showInterstitialAd();
    showFragment(
        DailyDetailsFragment.newInstance(locationModel.getTabIndex(), locationModel.getLocationKey(), locationModel.timeZone));
  }

  /**
   * Same guard as next10DayDetails. The detail fragment gets the tab index, location key and the
   * time zone last set by the handler.
   */
  @OnClick(R.id.next_24_hours) void next24HoursDetails() {
    if (TextUtils.isEmpty(locationModel.getLocationKey())) return;
    showInterstitialAd();
    showFragment(HourlyDetailsFragment.createForTab(
        locationModel.getTabIndex(), locationModel.getLocationKey(), locationModel.timeZone));
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Views are bound before initViews because initViews configures them. The location model is
    // created after that, since requestWeather reads it.
    View view = inflater.inflate(R.layout.fragment_weather, container, false);
    ButterKnife.bind(this, view);

    settings = AppPreferences.getInstance();
    initViews();

    // Gives the fragment a non-null model even when there are no arguments or the home JSON is
    // missing or fails to parse.
    locationModel = new LocationModel();

    if (getArguments() != null) {
      String tabId = getArguments().getString(ARG_TAB_ID);

      // The tab id travels under ARG_TAB_ID (see newInstance), so a tab whose id equals
      // HOME_MODE is treated as home.
      if (HOME_MODE.equals(tabId)) {
        isHome = true;
        // The home location is stored as JSON. When it is missing, no weather is requested.
        String locationJson = AppPreferences.getInstance().getString("home_location_model", null);

        if (!TextUtils.isEmpty(locationJson)) {
          try {
            locationModel = AppUtils.parseLocationModel(locationJson);
            // Set before requestWeather so the service receives it in the LocationModel extra.
            locationModel.loadMode = 1;

            if (!TextUtils.isEmpty(locationModel.getLocationKey())) {
              requestWeather();
            }
          } catch (JSONException e) {
            // A parse failure keeps the default model and makes no request.
            e.printStackTrace();
          }
        }

        // The button is hidden here, and its click opens NotificationFragment.
        View selectHome = view.findViewById(R.id.btn_select_notification);
        selectHome.setVisibility(View.GONE);
        selectHome.setOnClickListener(v -> showFragment(new NotificationFragment()));
      } else {
        // These keys are the ones newInstance writes, and requestWeather then uses the tab id for
        // the listener key.
        locationModel.setTabIndex(getArguments().getInt("tab_"));
        locationModel.setLocationKey(getArguments().getString("location_key"));
        locationModel.address = getArguments().getString("location_address");
        locationModel.setTabId(tabId);
        requestWeather();
      }

      // Free version only. The ad is bound only when arguments are present.
      if (!MyApplication.isProVersion) {
        loadNativeAd();
      }
    }

    return view;
  }

  @Override public void onDestroy() {
    // Removes the listener under the same "tab_" key requestWeather used.
    if (locationModel != null && locationModel.getTabId() != null) {
      WeatherManager.getInstance().removeListener("tab_" + locationModel.getTabId());
    }

    // Callbacks check the handler for null, so results that arrive after destruction are dropped,
    // and those already queued are removed.
    handler.removeCallbacksAndMessages(null);
    // After this, every on callback sees a null handler and drops its result.
    handler = null;
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    // With the view gone, showNativeAd's null check skips the ad.
    nativeAdView = null;
    super.onDestroyView();
  }

  @OnClick(R.id.ll_warning) void onWarningClick() {
    // Passes updateWarnings to the settings screen so the warnings can be checked again against
    // the changed settings.
    showFragment(FeatureSettingFragment.newInstance(this::updateWarnings));
  }

  /**
   * Saves the model's tab index, key, address and tab id as arguments. onCreateView reads them
   * back under the same keys. The "tab_" key here holds the index, not the listener key.
   */
  public static WeatherFragment newInstance(LocationModel locationModel) {
    Bundle bundle = new Bundle();
    bundle.putInt("tab_", locationModel.getTabIndex());
    bundle.putString("location_key", locationModel.getLocationKey());
    bundle.putString("location_address", locationModel.address);
    bundle.putString(ARG_TAB_ID, locationModel.getTabId());

    WeatherFragment fragment = new WeatherFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  void updateHourly() {
    hourlyAdapter.notifyDataSetChanged();
  }

  void updateTime() {
    // Returns until the views are bound and a model exists.
    if (textDate == null || textTime == null || locationModel == null) {
      return;
    }

    if (locationModel.timeZone == null) {
      // Falls back to the device zone when no result has set one yet.
      locationModel.timeZone = TimeZone.getDefault().getID();
    }
    String timeFormat = AppUtils.getTimePattern();
    textDate.setText(DateFormatter.format(locationModel.timeZone, "EEEE"));
    String time = DateFormatter.format(locationModel.timeZone, timeFormat);

    if (AppPreferences.getInstance().getBoolean("is_24h_format", false)) {
      textAmPm.setVisibility(View.GONE);
      textTime.setText(time);
    } else {
      textAmPm.setVisibility(View.VISIBLE);
      // In 12-hour mode the formatted time is split on a space. For a result such as "9:41 PM",
      // "9:41" goes to textTime and "PM" to textAmPm.
      String[] strFormat = time.split(" ");
      textTime.setText(strFormat[0]);
      textAmPm.setText(strFormat[1]);
    }
  }

  void updateVisibility() {
    if (weather == null) {
      return;
    }

    textVisibility.setText(UnitFormatter.formatVisibility(weather.visibility));
  }

  void updatePressure() {
    if (weather == null) {
      return;
    }

    textPressure.setText(UnitFormatter.formatPressure(weather.pressure));
  }

  /**
   * Builds text such as the wind label, the direction, a comma and the formatted speed.
   */
  @SuppressLint("SetTextI18n")
  void updateWind() {
    if (weather == null) {
      return;
    }

    String windLabel = "Wind:";
    try {
      // Fragment.getResources throws IllegalStateException when the fragment is not attached, and
      // the English default is kept in that case.
      windLabel = getResources().getString(R.string.wind);
    } catch (IllegalStateException e) {
      // Not attached: keep the default label
    }
    textWind.setText(
        windLabel + " " + weather.windDirection + ", " + UnitFormatter.formatWindSpeed(weather.windSpeed));
  }

  /**
   * The main temperature and its unit go to separate views. The min ~ max line has no unit, and
   * the dew point has the unit appended.
   */
  @SuppressLint("SetTextI18n")
  void updateTemperature() {
    Context context = getContext();
    if (context == null || weather == null) {
      return;
    }

    textTemperature.setText(UnitFormatter.convertTemperature(weather.temperature) + "");
    textTempUnit.setText(UnitFormatter.getTemperatureUnit(context));
    textTempMinMax.setText(UnitFormatter.convertTemperature(weather.minTemperature)  + " ~ "
        + UnitFormatter.convertTemperature(weather.maxTemperature));
    textDewPoint.setText(UnitFormatter.convertTemperature(weather.dewPoint) + UnitFormatter.getTemperatureUnit(context));
  }

  void refreshTime() {
    updateTime();
  }

  /**
   * Recomputes the coat, low-temperature and high-temperature warnings from the current
   * temperature, then the umbrella warning, and finally shows or hides the container. When
   * warnings are turned off globally, only the container is hidden and the method returns before
   * any check.
   */
  void updateWarnings() {
    if (weather == null) {
      return;
    }

    if (!AppUtils.isWarningEnabled()) {
      layoutWarning.setVisibility(View.GONE);
      return;
    }

    // The cast truncates toward zero, so 16.7 becomes 16, and 16 <= 16 with the default shows the
    // coat warning.
    int temp = (int) weather.temperature;

    // Each warning needs isHome, so all three are always hidden on other tabs. With the defaults
    // 16, 0 and 35, a temperature of -2 shows both the coat and the low-temperature warnings.
    if (isHome && settings.getBoolean("enable_coat", true)
        && temp <= settings.getInt("value_coat_temp", 16)) {
      needCoat.setVisibility(View.VISIBLE);
    } else {
      needCoat.setVisibility(View.GONE);
    }

    if (isHome && settings.getBoolean("enable_low_temp", true)
        && temp <= settings.getInt("value_low_temp", 0)) {
      warningLowTemp.setVisibility(View.VISIBLE);
    } else {
      warningLowTemp.setVisibility(View.GONE);
    }

    if (isHome && settings.getBoolean("enable_high_temp", true)
        && temp >= settings.getInt("value_high_temp", 35)) {
      warningHighTemp.setVisibility(View.VISIBLE);
    } else {
      warningHighTemp.setVisibility(View.GONE);
    }

    // Runs before the final check so the umbrella's visibility is counted.
    updateUmbrellaWarning();

    if (needUmbrella.getVisibility() == View.GONE &&
        needCoat.getVisibility() == View.GONE &&
        warningHighTemp.getVisibility() == View.GONE &&
        warningLowTemp.getVisibility() == View.GONE) {
      if (layoutWarning != null) {
        layoutWarning.setVisibility(View.GONE);
      }
    } else {
      if (layoutWarning != null) {
        layoutWarning.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Hands the list to the handler through pendingDaily. Nothing happens after onDestroy has set
   * the handler to null.
   */
  @Override public void onDailyWeather(List<DailyForecast> lstWeather, LocationModel mLocation) {
    if (handler != null) {
      pendingDaily = lstWeather;
      handler.sendEmptyMessage(MSG_DAILY);
    }
  }

  /**
   * Builds one chart entry per day, with x set to the day's index and the converted high and low
   * temperatures, then hands the entries and the screen width to the chart.
   */
  void updateDailyChart() {
    ArrayList<ChartEntry> listCharts = new ArrayList<>();
    int highTemp, lowTemp;

    listCharts.clear();

    for (int i = 0; i < dailyList.size(); i++) {
      DailyForecast daily = dailyList.get(i);

      highTemp = UnitFormatter.convertTemperature(daily.maxTemperature);
      lowTemp = UnitFormatter.convertTemperature(daily.minTemperature);

      // -999 marks a missing value
      if (highTemp == -999) {
        if (lowTemp == -999) {
          highTemp = lowTemp = 0;
        } else {
          highTemp = lowTemp;
        }
      } else if (lowTemp == -999) {
        lowTemp = highTemp;
      }

      listCharts.add(new ChartEntry(i, highTemp, lowTemp, daily.weatherIcon));
    }
    // The chart gets data only while the view and a context exist, because the screen width is
    // read from the context.
    if (dailyChart != null && getContext() != null) {
      dailyChart.setData(listCharts, AppUtils.getScreenSize(getContext())[0]);
    }

    dailyAdapter.notifyDataSetChanged();
  }

  /**
   * A null model keeps the current one. Weather is requested again in either case.
   */
  void setLocation(LocationModel model) {
    if (model != null) {
      locationModel = model;
    }

    requestWeather();
  }

  /**
   * Registers each asset view with the ad view, fills the assets the ad provides and calls
   * setNativeAd last.
   */
  private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
    adView.setVisibility(View.VISIBLE);
    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    adView.setIconView(adView.findViewById(R.id.ad_icon));
    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

    // Some assets are not guaranteed to be in every UnifiedNativeAd.
    NativeAd.Image icon = nativeAd.getIcon();

    if (icon != null) {
      ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    } else {
      adView.getIconView().setVisibility(View.GONE);
    }

    // The advertiser line is used only when there is no star rating. INVISIBLE keeps its space
    // when the advertiser is also missing.
    if (nativeAd.getStarRating() == null) {
      adView.getStarRatingView().setVisibility(View.GONE);

      if (nativeAd.getAdvertiser() == null) {
        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
      } else {
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        adView.getAdvertiserView().setVisibility(View.VISIBLE);
      }
    } else {
      ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
      adView.getStarRatingView().setVisibility(View.VISIBLE);
    }

    adView.setNativeAd(nativeAd);
  }

  /**
   * Called once the chart has laid out its columns. The adapter gets the column spacing and icon
   * positions so its rows line up with the chart.
   */
  @Override public void onChartDrawn() {
    dailyAdapter.setColumnDistance(dailyChart.getDistance2Cols());
    dailyAdapter.setIconCoords(dailyChart.getListIconCoords());
    dailyAdapter.notifyDataSetChanged();
  }

  /**
   * Air-quality results are not used by this screen.
   */
  @Override public void onAirQuality(List<WeatherIndex> lstAqi, LocationModel mLocation) {
  }

  /**
   * In the pro version the ad view is hidden. The label is wrapped in an HTML underline tag and
   * parsed with Html.fromHtml.
   */
  void updateHourlyLabel() {
    if (MyApplication.isProVersion) {
      nativeAdView.setVisibility(View.GONE);
    }

    textNext24hour.setText(Html.fromHtml("<u>"
        + getString(MyApplication.isProVersion ? R.string._72_hours_next : R.string._24_hours_next)
        + "</u>"));
  }

  /**
   * Same hand-off as onDailyWeather, using pendingHourly and MSG_HOURLY.
   */
  @Override
  public void onHourlyWeather(List<HourlyWeather> lstWeatherHour, LocationModel mLocation) {
    if (handler != null) {
      pendingHourly = lstWeatherHour;
      handler.sendEmptyMessage(MSG_HOURLY);
    }
  }

  /**
   * Same as setLocation: a null model keeps the current one, and weather is requested again.
   */
  void reloadLocation(LocationModel model) {
    if (model != null) {
      locationModel = model;
    }

    requestWeather();
  }

  @SuppressLint("SetTextI18n")
  private void showWeather(CurrentWeather weatherInfo) {
    if (weatherInfo == null) {
      return;
    }

    weather = weatherInfo;
    // The zone is set before updateTime so the clock shows the location's local time.
    locationModel.timeZone = DateFormatter.toTimeZoneId(weather.timeZone);

    updateTime();
    updateTemperature();
    textWeather.setText(weather.weatherText);
    // The background, temperature color and circle all come from the weather icon code through the
    // lookup methods below.
    iconWeather.setImageResource(getBackgroundDrawable(weather.weatherIcon));
    textTemperature.setTextColor(
        getResources().getColor(getWeatherColor(weather.weatherIcon)));
    iconDegree.setImageResource(getCircleDrawable(weather.weatherIcon));

    updateWind();
    textHumidity.setText(weather.humidity + "%");
    updateVisibility();
    textCloudCover.setText(weather.cloudCover + "%");
    textUVIndex.setText(weather.uvIndex + "");
    updatePressure();
    // Called last because it reads the weather field set above.
    updateWarnings();
  }

  @Override
  public void onCurrentWeather(CurrentWeather mCurrentWeather, LocationModel mLocation) {
    if (handler != null) {
      // The callback's model replaces the fragment's model at once. The weather object reaches the
      // handler as the message's obj.
      locationModel = mLocation;
      Message msg = handler.obtainMessage(MSG_WEATHER, mCurrentWeather);
      handler.sendMessage(msg);
    }
  }

  @Override
  public void onLifeIndex(List<WeatherIndex> lstDayLifeIndex, LocationModel mLocation) {
  }

  @Override
  public void onIndoorAir(List<IndoorAir> lLstIndoorAir, LocationModel mLocation) {
  }

  @Override public void onDayClick(int position) {
    // The interstitial ad shows when the current millisecond count is even, which is about half of
    // the clicks. This is checked before the position is validated.
    if (System.currentTimeMillis() % 2 == 0) {
      showInterstitialAd();
    }

    if (position < 0 || position >= dailyList.size()) {
      return;
    }

    DailyForecast daily = dailyList.get(position);
    // The day's time and position are passed to the hourly details for that day.
    showFragment(HourlyDetailsFragment.createForDay(locationModel.getLocationKey(), locationModel.timeZone, daily.time,
        position));
  }

  /**
   * Adds the fragment over layout_main and puts it on the back stack, so Back removes it and this
   * fragment stays underneath.
   */
  private void showFragment(BaseFragment fragment) {
    requireActivity()
        .getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.layout_main, fragment)
        .addToBackStack(null)
        .commit();
  }

  /**
   * Argument key for the tab id. onCreateView compares the value stored under it with HOME_MODE.
   */
  private static final String ARG_TAB_ID = "WeatherApp";
  static final String HOME_MODE = "HOME";

  void setRefreshing(boolean refreshing) {
    swipeRefreshLayout.setRefreshing(refreshing);
  }

  /**
   * The ranges do not overlap, so their order does not matter. Code 35 gives circle_cloud, 31
   * gives circle_cloudy, and unlisted codes such as 30 fall to bg_sunset.
   */
  private int getCircleDrawable(int code) {
    if (code >= 1 && code <= 3) {
      return R.drawable.circle;
    } else if (code >= 4 && code <= 11) {
      return R.drawable.circle_cool;
    } else if (code >= 12 && code <= 29) {
      return R.drawable.circle_cool;
    } else if (code >= 39 && code <= 44) {
      return R.drawable.circle_cool;
    } else if (code >= 33 && code <= 38) {
      return R.drawable.circle_cloud;
    } else if (code == 31) {
      return R.drawable.circle_cloudy;
    }
    return R.drawable.bg_sunset;
  }

  /**
   * Uses the same ranges as getCircleDrawable. Code 2 gives color_sun, 20 gives color_cool, and
   * any unlisted code also falls back to color_sun.
   */
  private int getWeatherColor(int code) {
    if (code >= 1 && code <= 3) {
      return R.color.color_sun;
    } else if (code >= 4 && code <= 11) {
      return R.color.color_cool;
    } else if (code >= 12 && code <= 29) {
      return R.color.color_cool;
    } else if (code >= 39 && code <= 44) {
      return R.color.color_cool;
    } else if (code >= 33 && code <= 38) {
      return R.color.color_cloud;
    } else if (code == 31) {
      return R.color.color_cloudy;
    }
    return R.color.color_sun;
  }

  /**
   * Code 20 skips the rain ranges (12 to 18 and 25 to 29) and gives bg_snow, 32 gives
   * bg_light_ray, 37 gives bg_cloudy, and code 2 reaches the final return, bg_sunset.
   */
  private int getBackgroundDrawable(int code) {
    if (code >= 1 && code <= 3) {
      if (code == 30) {
        return  R.drawable.bg_sunset;
      }
    } else if (code >= 4 && code <= 11) {
      return  R.drawable.bg_cloudy;
    } else if (code >= 12 && code <= 18) {
      return  R.drawable.bg_rain;
    } else if (code >= 25 && code <= 29) {
      return  R.drawable.bg_rain;
    } else if (code >= 39 && code <= 44) {
      return  R.drawable.bg_rain;
    } else if (code >= 35 && code <= 38) {
      return  R.drawable.bg_cloudy;
    } else if (code >= 31 && code <= 34) {
      return R.drawable.bg_light_ray;
    } else if (code >= 19 && code <= 24) {
      return  R.drawable.bg_snow;
    }
    return R.drawable.bg_sunset;
  }
}
