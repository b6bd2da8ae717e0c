/*
 * Shows one location's daily forecast in a list. onCreateView builds a LocationModel from the
 * arguments, registers the fragment with WeatherManager under a fresh id, then asks
 * WeatherRepository for the daily data. onDailyLoaded copies the result into the list the adapter
 * holds and hides the loading indicator. onDestroyView removes the listener by the same id and
 * drops the adapter, so a late result is ignored.
 */
package com.evtevia.wourld.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import weather.client.core.repository.WeatherRepository;
import weather.client.core.service.WeatherListener;
import weather.client.core.service.WeatherManager;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.MinutelyForecast;
import com.bstech.weatherlib.models.WeatherAlert;
import com.evtevia.wourld.ui.adapters.DailyDetailsAdapter;
import com.evtevia.wourld.ui.views.AVLoadingIndicatorView;
import com.speedox.wourld.weatherapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every forecast day of one location in full. Results arrive on the main thread through
 * WeatherListener, keyed by locationModel's id.
 */
public class DailyDetailsFragment extends BaseFragment implements WeatherListener {
    /**
     * Shared with the adapter by reference; it is refilled in place so the adapter sees the new
     * days.
     */
    private List<DailyForecast> dailyList = new ArrayList<>();
    private DailyDetailsAdapter adapter;
    private AVLoadingIndicatorView loadingIndicatorView;
    /**
     * Filled from the arguments in onCreateView; only time zone, tab index, key and id are set.
     */
    private LocationModel locationModel = new LocationModel();

    public static DailyDetailsFragment newInstance(int tabIndex, String locationKey, String timeZoneId) {
        Bundle args = new Bundle();
        // The argument key "tab_" holds the tab index, which onCreateView reads back.
        args.putInt("tab_", tabIndex);
        args.putString("location_key", locationKey);
        args.putString("time_zone_id", timeZoneId);
        DailyDetailsFragment fragment = new DailyDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.more_details);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack());
        loadingIndicatorView = view.findViewById(R.id.loading_indicator_view);
        // The same time zone goes to both the adapter and the request model.
        String timeZoneId = requireArguments().getString("time_zone_id");
        adapter = new DailyDetailsAdapter(getActivity(), dailyList, timeZoneId);
        RecyclerView rvDaily = view.findViewById(R.id.rv_hourly);
        rvDaily.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDaily.setAdapter(adapter);
        locationModel.timeZone = timeZoneId;
        locationModel.setTabIndex(requireArguments().getInt("tab_"));
        locationModel.setLocationKey(requireArguments().getString("location_key"));
        // The current time in milliseconds makes the id distinct per opening, so two details
        // screens do not share one listener key.
        locationModel.setId("daily_" + System.currentTimeMillis());
        // Registered before the request, so the listener is in place when the result is delivered.
        WeatherManager.getInstance().addListener(this, locationModel.getId());
        WeatherRepository.loadDaily(getContext(), locationModel);
        return view;
    }

    @Override
    public void onDailyLoaded(List<DailyForecast> result, LocationModel model) {
        // adapter is null once the view is gone, and a result is then dropped instead of touching
        // destroyed views.
        if (adapter == null) return;
        dailyList.clear();
        dailyList.addAll(result);
        adapter.notifyDataSetChanged();
        loadingIndicatorView.hide();
    }

    /**
     * Only daily data is requested, so the other callbacks have nothing to do.
     */
    @Override
    public void onCurrentLoaded(List<CurrentWeather> result, LocationModel model) {
    }

    @Override
    public void onNextHoursLoaded(List<HourlyWeather> hours, LocationModel model) {
    }

    @Override
    public void onMinutelyLoaded(List<MinutelyForecast> result, LocationModel model) {
    }

    @Override
    public void onHourlyDataLoaded(List<HourlyWeather> hours, LocationModel model) {
    }

    @Override
    public void onAlertsLoaded(WeatherAlert result, LocationModel model) {
    }

    @Override
    public void onDestroyView() {
        // Must use the same id as addListener, which is why the id is kept in locationModel.
        WeatherManager.getInstance().removeListener(locationModel.getId());
        adapter = null;
        super.onDestroyView();
    }
}
