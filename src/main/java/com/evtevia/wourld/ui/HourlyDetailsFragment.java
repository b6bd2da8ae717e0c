/*
 * Shows a list of hourly forecasts for one location, either the coming hours or the hours of a
 * chosen day, with a toolbar, a loading indicator and an optional banner ad. One of the two static
 * factories fills the argument bundle. onCreateView reads it, builds the adapter over a shared
 * list, registers the fragment with WeatherManager under a fresh id and asks WeatherRepository for
 * data. Results come back through the WeatherListener callbacks, which change hourlyList and post
 * MSG_UPDATE_LIST so the adapter is refreshed and the indicator hidden on the handler's thread.
 * onDestroyView unregisters that id and drops the handler, after which the callbacks do nothing.
 */
package com.evtevia.wourld.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import weather.client.core.repository.WeatherRepository;
import weather.client.core.service.WeatherListener;
import weather.client.core.service.WeatherManager;
import weather.client.core.util.DateFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bsoft.core.BannerAdLoader;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.MinutelyForecast;
import com.bstech.weatherlib.models.WeatherAlert;
import com.evtevia.wourld.MyApplication;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.ui.adapters.HourlyDetailsAdapter;
import com.evtevia.wourld.ui.views.AVLoadingIndicatorView;
import com.speedox.wourld.weatherapp.R;

import java.util.ArrayList;
import java.util.List;

public class HourlyDetailsFragment extends BaseFragment implements WeatherListener {
    /**
     * These keys are shared by the factories and onCreateView; the location, time zone and tab
     * keys are written as literals in both places and must stay in step.
     */
    private static final String KEY_NEXT_24_HOURS = "next_24_hours";
    private static final String KEY_EPOCH_DATE_TIME = "epoch_date_time";
    private static final String KEY_DAY_NUMBER = "day_number";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rv_hourly)
    RecyclerView rvHourly;

    @BindView(R.id.fl_ad_banner)
    FrameLayout flBannerAd;

    @BindView(R.id.fl_ad_banner_top)
    FrameLayout flBannerAdTop;

    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;

    /**
     * This is the only message the handler acts on; any other what value goes straight to the
     * superclass.
     */
    private static final int MSG_UPDATE_LIST = 11;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_LIST) {
                adapter.notifyDataSetChanged();
                loadingIndicatorView.setIndicatorColor(getResources().getColor(android.R.color.black));
                loadingIndicatorView.hide();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The fragment owns this list and hands it to the adapter. Callbacks change it in place and
     * then notify the adapter rather than replacing it.
     */
    private List<HourlyWeather> hourlyList;
    private HourlyDetailsAdapter adapter;
    private LocationModel locationModel = new LocationModel();
    /**
     * This stays -1 in next-hours mode. A value of 0 marks today, which triggers the extra
     * earlier-hours load in onHourlyDataLoaded.
     */
    private int dayNumber = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        ButterKnife.bind(this, view);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> {
            navigateBack();
        });
        // Without arguments nothing is set up: there is no adapter, no listener and no request,
        // and the loading indicator is never hidden here.
        if (getArguments() != null) {
            String timeZoneId = getArguments().getString("time_zone_id");
            if (!MyApplication.isProVersion)
                BannerAdLoader.with(requireActivity(), flBannerAd)
                        .setAdUnitId(getString(R.string.admob_banner_id)).load();
            hourlyList = new ArrayList<>();
            adapter = new HourlyDetailsAdapter(getActivity(), hourlyList, timeZoneId);
            rvHourly.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvHourly.setAdapter(adapter);
            String locationKey = getArguments().getString("location_key");
            boolean next24Hours = getArguments().getBoolean(KEY_NEXT_24_HOURS);
            // The epoch time only feeds the toolbar date and loadHoursOfDay, so next-hours mode
            // leaves it at 0.
            long epochDateTime = next24Hours ? 0 : getArguments().getLong(KEY_EPOCH_DATE_TIME);
            dayNumber = next24Hours ? -1 : getArguments().getInt(KEY_DAY_NUMBER);
            // In next-hours mode the title is the 72-hour string for pro users and the 24-hour
            // string otherwise. In day mode, dayNumber 0 shows the today string and any other day
            // shows the date formatted in the location's time zone as weekday, month and two-digit
            // day.
            String toolbarTitle = next24Hours
                    ? getString(MyApplication.isProVersion ? R.string.next_72_hours : R.string.next_24_hours)
                    : dayNumber == 0 ? getString(R.string.today) :
                    DateFormatter.format(timeZoneId, epochDateTime, "EEE, MMM dd");
            toolbar.setTitle(toolbarTitle);
            locationModel.timeZone = timeZoneId;
            // The id is the current time in milliseconds as text, giving each fragment its own
            // listener key; onDestroyView removes the listener with this same id.
            locationModel.setId(System.currentTimeMillis() + "");
            locationModel.setLocationKey(locationKey);
            // The listener is registered before any load starts so that even a quick result
            // reaches this fragment.
            WeatherManager.getInstance().addListener(this, locationModel.getId());
            if (next24Hours) {
                // This mode loads without checking the network; the toast below still warns when
                // offline.
                locationModel.setSelectedDay(getArguments().getInt("tab_"));
                WeatherRepository.loadNextHours(getContext(), locationModel, MyApplication.isProVersion);
            } else {
                if (AppUtils.isNetworkAvailable(requireContext())) {
                    WeatherRepository.loadHoursOfDay(getContext(), locationModel, epochDateTime, dayNumber, timeZoneId);
                } else {
                    // Offline day mode makes no request, so the indicator is hidden here instead
                    // of by MSG_UPDATE_LIST.
                    loadingIndicatorView.setIndicatorColor(getResources().getColor(android.R.color.black));
                    loadingIndicatorView.hide();
                }
            }
            if (!AppUtils.isNetworkAvailable(requireContext()))
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onCurrentLoaded(List<CurrentWeather> result, LocationModel locationModel) {

    }

    @Override
    public void onNextHoursLoaded(List<HourlyWeather> hours, LocationModel locationModel) {
        // handler is null once onDestroyView has run, so results that arrive later are dropped.
        if (handler != null) {
            // Drop the last new entry if it overlaps the first entry already in the list
            if (hourlyList.size() > 0
                    && hours.size() > 0 && hourlyList.get(0).epochDateTime <= hours.get(hours.size() - 1).epochDateTime)
                hours.remove(hours.get(hours.size() - 1));
            // New hours go in front of the existing ones. For example, a list starting at epoch
            // 1000 and incoming hours 900 and 1000 drops the incoming 1000 and leaves 900, 1000.
            // Only the last incoming entry is ever compared or removed.
            hourlyList.addAll(0, hours);
            handler.sendEmptyMessage(MSG_UPDATE_LIST);
        }
    }

    @Override
    public void onMinutelyLoaded(List<MinutelyForecast> result, LocationModel locationModel) {

    }

    @Override
    public void onHourlyDataLoaded(List<HourlyWeather> hours, LocationModel locationModel) {
        if (handler != null) {
            // The whole list is replaced rather than appended to, so a repeated delivery does not
            // duplicate hours.
            hourlyList.clear();
            hourlyList.addAll(hours);
            if (dayNumber == 0) {
                // For today, the earlier hours are loaded before the list is refreshed
                WeatherRepository.loadEarlierHours(getActivity(), locationModel);
            } else {
                // Days other than today need only this one load, so the list is shown straight
                // away.
                handler.sendEmptyMessage(MSG_UPDATE_LIST);
            }
        }
    }

    @Override
    public void onDailyLoaded(List<DailyForecast> result, LocationModel locationModel) {

    }

    @Override
    public void onAlertsLoaded(WeatherAlert result, LocationModel locationModel) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The null checks cover the case where no arguments were given and the id was never set.
        if (locationModel != null && locationModel.getId() != null)
            WeatherManager.getInstance().removeListener(locationModel.getId());
        // An update already queued would reach the views after they are gone.
        handler.removeCallbacksAndMessages(null);
        // The callbacks' null checks rely on this to ignore results once the views are gone.
        handler = null;
        flBannerAd = null;
        super.onDestroyView();
    }


    /**
     * Builds next-hours mode. The tab index later becomes the location model's selected day, and
     * no day number or epoch time is written.
     */
    public static HourlyDetailsFragment createForTab(int tabIndex, String locationKey, String timeZoneId) {
        Bundle args = new Bundle();
        args.putInt("tab_", tabIndex);
        args.putString("location_key", locationKey);
        args.putBoolean(KEY_NEXT_24_HOURS, true);
        args.putString("time_zone_id", timeZoneId);
        HourlyDetailsFragment fragment = new HourlyDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds day mode. A dayNumber of 0 is titled as today and also triggers an earlier-hours load
     * before the list is shown.
     */
    public static HourlyDetailsFragment createForDay(String locationKey, String timeZoneId, long epochDateTime, int dayNumber) {
        Bundle args = new Bundle();
        args.putString("location_key", locationKey);
        args.putInt(KEY_DAY_NUMBER, dayNumber);
        args.putBoolean(KEY_NEXT_24_HOURS, false);
        args.putString("time_zone_id", timeZoneId);
        args.putLong(KEY_EPOCH_DATE_TIME, epochDateTime);
        HourlyDetailsFragment fragment = new HourlyDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
