/*
 * Runs the main weather screen: a navigation drawer, a pager with one WeatherFragment per location
 * (home first), a page indicator, a top bar and a Celsius/Fahrenheit toggle. setupViews builds the
 * locations list, and the pager adapter holds that same list object. Every add, insert or removal
 * therefore edits the list in place and then calls refreshPages to push data into pages that
 * already exist. The adapter caches created pages by position, and the refresh methods walk the
 * list but only touch pages found in that cache. Drawer entries stack settings screens over the
 * activity layout, and their callbacks re-run page and widget updates.
 */
package com.evtevia.wourld.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bsoft.core.AppActions;
import com.bsoft.core.BannerAdLoader;
import com.bstech.weatherlib.models.LocationModel;
import com.evtevia.wourld.MyApplication;
import com.evtevia.wourld.utils.AppLog;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.ui.views.toggleswitch.ToggleSwitch;
import com.evtevia.wourld.widget.WeatherWidget4x1;
import com.evtevia.wourld.widget.WeatherWidget4x2;
import com.evtevia.wourld.widget.WeatherWidget4x4;
import com.evtevia.wourld.widget.WeatherWidgetBg1;
import com.evtevia.wourld.widget.WeatherWidgetBg2;
import com.evtevia.wourld.widget.WeatherNotificationDaily;
import com.evtevia.wourld.widget.WeatherNotificationHourly;
import com.speedox.wourld.weatherapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

/**
 * Implementing the callback lets ManagerLocationFragment, opened from the drawer with this
 * fragment as its listener, report added, selected and removed locations back here.
 */
public class MainFragment extends Fragment implements ManagerLocationFragment.Callback {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.text_location)
    TextView textLocation;
    @BindView(R.id.circle_page_indicator)
    CircleIndicator circleIndicator;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.switch_temperature)
    ToggleSwitch switchTemperature;
    @BindView(R.id.nav_pro_version)
    View proVersion;
    @BindView(R.id.divider_pro_version)
    View dividerProVersion;
    @BindView(R.id.fl_ad_banner)
    FrameLayout flAdBanner;
    @BindView(R.id.app_name_ads)
    TextView appNameAds;
    @BindView(R.id.top_bar)
    View topBar;
    /**
     * Found with findViewById instead of a binding; it stays visible until the warning settings
     * screen has been opened once.
     */
    private View newPrepareText;
    private WeatherPagerAdapter pagerAdapter;
    /**
     * The same list object the pager adapter counts and reads, so it must be changed in place and
     * never reassigned after setup; index 0 is the home entry, and every loop skips null entries.
     */
    private List<LocationModel> locations;
    private MainActivity activity;
    private AppPreferences prefs;

    /**
     * Returns null when the page at that index has not been created yet or has been destroyed, so
     * every caller checks for null.
     */
    private WeatherFragment getFragmentAt(int index) {
        return pagerAdapter.getCachedFragment(index);
    }

    /**
     * A location with no weather data yet gets a full reload, while one that has data is only
     * re-rendered. Pages not in the cache are skipped and pick up their location later through
     * getItem.
     */
    private void refreshPages() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) != null) {
                WeatherFragment fragment = getFragmentAt(i);
                if (fragment != null) {
                    AppLog.log("xxxxx", "pager at " + i + "=" + locations.get(i));
                    if (locations.get(i).getWeatherData() == null) {
                        fragment.reloadLocation(locations.get(i));
                    } else {
                        fragment.setLocation(locations.get(i));
                    }
                }
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // A limit equal to the page count keeps every page alive (with 4 locations, up to 4 on
        // each side), so each one stays in the adapter cache and the loops here can reach it.
        viewPager.setOffscreenPageLimit(locations.size());
    }

    /**
     * Called when the temperature unit toggles; redraws only the unit-dependent temperature, daily
     * chart and hourly parts of each cached page.
     */
    private void updateWeatherData() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) != null) {
                WeatherFragment f = getFragmentAt(i);
                if (f != null) {
                    f.updateTemperature();
                    f.updateDailyChart();
                    f.updateHourly();
                }
            }
        }
        // The notification is redrawn only when the user has turned notifications on; the default
        // is off.
        if (prefs.getBoolean("enable_notification", false))
            activity.refreshNotification();
    }

    /**
     * Each call skips a provider that has no placed instances, so listing a type here costs
     * nothing when it is not in use.
     */
    private void updateWidgets() {
        updateWidgetType(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidgetType(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidgetType(WeatherWidget4x4.class, R.layout.weather_widget4x4);

        updateWidgetType(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidgetType(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);

        updateWidgetType(WeatherNotificationDaily.class, R.layout.weather_widget_daily);
        updateWidgetType(WeatherNotificationHourly.class, R.layout.weather_widget_hourly);
    }

    /**
     * Adding an item does not notify the indicator, so its observer is triggered by hand to redraw
     * the dots for the new page count.
     */
    @Override
    public void onLocationAdded(LocationModel locationModel) {
        addLocation(locationModel);
        circleIndicator.getDataSetObserver().onChanged();
    }

    /**
     * Swaps the home entry at index 0 and shows it; with an empty or unset list there is no home
     * slot, so the call does nothing.
     */
    void replaceHomeLocation(LocationModel model) {
        if (locations == null || locations.isEmpty()) {
            return;
        }
        locations.set(0, model);
        viewPager.setCurrentItem(0);
        WeatherFragment fragment = getFragmentAt(0);
        if (fragment != null) {
            fragment.reloadLocation(model);
        }

        // The title is rewritten here because setCurrentItem does not fire onPageSelected when
        // page 0 was already showing.
        if (viewPager.getCurrentItem() == 0) {
            setLocationName(model.name);
        }
    }

    /**
     * Null when the visible page has not been cached, for example before the pager has laid out.
     */
    WeatherFragment getCurrentFragment() {
        return pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
    }

    @Override
    public void onLocationSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Refreshes only the hourly labels, not the rest of each page.
     */
    void refreshAllFragments() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) != null) {
                WeatherFragment fragment = getFragmentAt(i);
                if (fragment != null) {
                    fragment.updateHourlyLabel();
                }
            }
        }
    }

    void checkProVersion() {
        boolean isPro = MyApplication.isProVersion;
    }

    /**
     * Only the visible page gets a time refresh; the other pages are updated when they are
     * selected in onPageSelected.
     */
    void refreshCurrentFragment() {
        WeatherFragment current = getFragmentAt(viewPager.getCurrentItem());
        if (current != null) {
            current.updateTime();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding must happen before setupViews, which reads the bound fields right away.
        ButterKnife.bind(this, view);
        // The cast ties this fragment to MainActivity; another host activity would throw a
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        prefs = AppPreferences.getInstance();
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btn_location)
    void onLocationClick() {
        // Jumps to the home page first, so whatever the permission check triggers applies to the
        // page that is showing.
        viewPager.setCurrentItem(0);
        activity.checkLocationPermission();
    }

    @OnClick(R.id.nav_manager_location)
    void onNavManagerLocation() {
        activity.showInterstitialAd();
        showFragment(ManagerLocationFragment.newInstance(this));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.btn_nav)
    void onNavClick() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.nav_notification)
    void onNavNotification() {
        activity.showInterstitialAd();
        showFragment(NotificationSettingFragment.newInstance());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_unit_setting)
    void onNavUnitSettingClick() {
        activity.showInterstitialAd();
        showFragment(UnitSettingFragment.newInstance(() -> {
            // Position 0 means Celsius and 1 the other unit, matching the stored flag and the
            // toggle listener in setupViews.
            switchTemperature.setCheckedTogglePosition(prefs.getBoolean("is_celsius_unit", false) ? 0 : 1);
            // A unit change touches every unit-dependent section, unlike updateWeatherData, and
            // the widgets are redrawn afterward too.
            for (int i = 0; i < locations.size(); i++) {
                if (locations.get(i) != null) {
                    WeatherFragment f = getFragmentAt(i);
                    if (f != null) {
                        f.updateTemperature();
                        f.refreshTime();
                        f.updateVisibility();
                        f.updateWind();
                        f.updatePressure();
                        f.updateDailyChart();
                        f.updateHourly();
                    }
                }
            }
            updateWidgets();
        }));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_prepare)
    void onNavPrepareClick() {
        // The flag defaults to true, so the badge shows until the first visit clears both the flag
        // and the badge.
        if (prefs.getBoolean("new_warning_feature", true)) {
            prefs.putBoolean("new_warning_feature", false);
            newPrepareText.setVisibility(View.GONE);
        }
        activity.showInterstitialAd();
        showFragment(FeatureSettingFragment.newInstance(() -> {
            // Warnings are refreshed only on the home page at index 0.
            WeatherFragment f = getFragmentAt(0);
            if (f != null) {
                f.updateWarnings();
            }
        }));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_widgets)
    void onNavWidgetsClick() {
        activity.showInterstitialAd();
        showFragment(new NotificationFragment());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_more_app)
    void onNavMoreAppClick() {
        AppActions.showMoreApps(getFragmentManager());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_share_app)
    void onNavShareAppClick() {
        AppActions.shareApp(activity, activity.getPackageName());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_change_wallpaper)
    void onNavChangeWallpaper() {
        // The dialog goes on the activity's fragment manager, not the child manager that owns the
        // pager pages.
        new WallpaperPickerDialog().show(requireActivity().getSupportFragmentManager(), "DialogChangeWallpaper");
        activity.showInterstitialAd();
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_feedback)
    void onNavFeedback() {
        AppActions.sendFeedback(activity, getString(R.string.app_name), "support@app.example");
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_pro_version)
    void onNavProVersion() {
        drawerLayout.closeDrawers();
    }

    /**
     * Appends, so the new location becomes the last page.
     */
    private void addLocation(LocationModel locationModel) {
        locations.add(locationModel);
        refreshPages();
    }

    void hideProBanners() {
        // The banner container, the pro entry and its divider are all hidden together.
        flAdBanner.setVisibility(View.GONE);
        proVersion.setVisibility(View.GONE);
        dividerProVersion.setVisibility(View.GONE);
    }

    private void setupViews(View view) {
        newPrepareText = view.findViewById(R.id.text_new_prepare);
        // Once the warning settings were visited, the badge stays hidden after a restart too.
        newPrepareText.setVisibility(prefs.getBoolean("new_warning_feature", true) ? View.VISIBLE : View.GONE);

        // Pro users never load a banner; everyone else gets one loaded into the banner container.
        if (MyApplication.isProVersion) {
            hideProBanners();
        } else {
            BannerAdLoader.with(requireActivity(), flAdBanner)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        textLocation.setSelected(true);
        // Both overrides only call super, so the toggle adds no behaviour of its own beyond being
        // registered as a drawer listener.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Defaults to an empty string when no city name has been stored, and the home entry below
        // is built from this same name.
        String currentLocation = prefs.getString("cur_city_name", "");
        setLocationName(currentLocation);

        // the first page always shows the current (home) location
        locations = AppUtils.loadSavedLocations(getContext());
        // The saved locations are loaded first and then shifted up by one, so they occupy indices
        // 1 and above.
        locations.add(0, new LocationModel(null, currentLocation, "HOME", 0));

        // The adapter keeps a reference to this list rather than a copy of it.
        pagerAdapter = new WeatherPagerAdapter(getChildFragmentManager(), locations);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The title, time and top bar are updated only when the selected page is already
                // cached.
                WeatherFragment fragment = getFragmentAt(pos);
                if (fragment != null) {
                    if (locations.get(pos) != null) {
                        setLocationName(locations.get(pos).name);
                    }
                    fragment.updateTime();
                    // The bar is always shown here, and it is clear only while the new page is
                    // scrolled to its top.
                    updateTopBar(true, fragment.scrollView.getScrollY() == 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOffscreenPageLimit(locations.size());
        // Attached after the adapter is set; later list changes must call the indicator's observer
        // by hand, as onLocationAdded and onLocationRemoved do.
        circleIndicator.setViewPager(viewPager);

        switchTemperature.setTogglePadding(16, 12, 16, 12);
        switchTemperature.setCheckedTogglePosition(prefs.getBoolean("is_celsius_unit", false) ? 0 : 1);
        switchTemperature.setOnToggleSwitchChangeListener((position, isChecked) -> {
            // Stores position 0 as Celsius before redrawing, because the pages read the unit from
            // preferences.
            prefs.putBoolean("is_celsius_unit", position == 0);
            updateWeatherData();
        });
    }

    /**
     * The return value tells the caller whether the drawer was open, meaning the close used up the
     * action.
     */
    boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Visibility is set only when it differs from the current state.
     */
    public void updateTopBar(boolean showBar, boolean isTopPosition) {
        if (showBar) {
            if (topBar.getVisibility() != View.VISIBLE) {
                topBar.setVisibility(View.VISIBLE);
            }
            // At the top the bar is fully transparent; after any scroll it gets a translucent
            // white background.
            topBar.setBackgroundColor(Color.parseColor(isTopPosition ? "#00000000" : "#b3ffffff"));
        } else {
            // INVISIBLE keeps the bar's layout space, so the content below it does not jump.
            if (topBar.getVisibility() != View.INVISIBLE) {
                topBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Inserting shifts later pages up by one position, while their cached fragments stay under
     * their old position keys.
     */
    public void insertLocation(int position, LocationModel locationModel) {
        locations.add(position, locationModel);
        refreshPages();
    }

    @Override
    public void onLocationRemoved(LocationModel location, int adapterPosition) {
        // The comparison is made before removal, because adapterPosition is used directly as the
        // pager index.
        boolean wasCurrentItem = viewPager.getCurrentItem() == adapterPosition;
        removeLocations(adapterPosition);
        if (wasCurrentItem) {
            // Viewing the removed page moves back one page. For example, removing page 2 while on
            // page 2 lands on page 1.
            viewPager.setCurrentItem(adapterPosition - 1);
        }
        circleIndicator.getDataSetObserver().onChanged();
    }

    /**
     * Keeps every entry whose index is not listed. For example, [home, A, B] with remove = {1}
     * becomes [home, B].
     */
    private void removeLocations(int... remove) {
        List<LocationModel> save = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            if (AppUtils.contains(remove, i)) {
                AppLog.debug("xxxxxxxxx", "xoa phan tu: " + i);
            } else {
                save.add(locations.get(i));
            }
        }
        // The list is cleared and refilled rather than replaced, so the adapter and this fragment
        // keep sharing one list object.
        locations.clear();
        locations.addAll(save);
        refreshPages();
    }

    private void updateWidgetType(Class<?> type, int layout) {
        Context context = requireContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A provider with no placed widgets returns an empty array, and nothing is sent for it.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, type));
        if (ids.length > 0) {
            // First pushes the bare layout to every instance of this provider.
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);
            ComponentName thisWidget = new ComponentName(context, type);
            AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, views);

            // Then the broadcast sends the instance ids to the provider class itself, so it
            // rebuilds the full contents.
            Intent intent = new Intent(context, type);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    /**
     * A null name falls back to the app name.
     */
    private void setLocationName(String text) {
        if (text == null) {
            textLocation.setText(R.string.app_name);
        } else {
            textLocation.setText(text);
        }
    }

    private void showFragment(BaseFragment fr) {
        // The screen is added over the main layout instead of replacing it, and the back-stack
        // entry lets Back remove it again.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_main, fr)
                .addToBackStack(null)
                .commit();
    }

    // keeps the created pages by position so they can be refreshed later
    class WeatherPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Shared with MainFragment; getCount and getItem read it, so its size is the number of
         * pages.
         */
        private List<LocationModel> locations;

        /**
         * Keys are positions as strings; for example, the page at position 2 is stored under "2".
         */
        private Map<String, Fragment> fragmentCache = new HashMap<>();

        WeatherPagerAdapter(FragmentManager fm, List<LocationModel> locations) {
            super(fm);
            this.locations = locations;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A page restored by the fragment manager comes back without getItem, so it is
            // recorded here too.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put("" + position, fragment);
            return fragment;
        }

        @NonNull
        @Override
        public Fragment getItem(int pos) {
            // Creates the page from the location at that position, which may be null, and records
            // it so refresh calls can reach it.
            WeatherFragment fragment = WeatherFragment.newInstance(locations.get(pos));
            fragmentCache.put("" + pos, fragment);
            return fragment;
        }

        /**
         * Returns null both for a missing key and for a cached fragment that is not a
         * WeatherFragment.
         */
        WeatherFragment getCachedFragment(int pos) {
            Fragment f = fragmentCache.get("" + pos);
            if (f instanceof WeatherFragment) {
                return (WeatherFragment) f;
            }
            return null;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry on destroy makes later lookups return null instead of a destroyed
            // page.
            fragmentCache.remove("" + position);
        }

        @Override
        public int getCount() {
            // The list size is re-read on every call, so notifyDataSetChanged picks up in-place
            // edits.
            return locations.size();
        }
    }
}
