/*
 * Hosts the weather app's only screen. It shows a unit-setup fragment or the main weather
 * fragment, and works out a "home" location for it. The location comes from one of four sources: a
 * stored model less than a minute old, the fused location client after a settings check, the
 * platform network provider, or a JSON lookup by IP address. Each successful path ends in
 * updateHomeWeather, which hands the model to MainFragment or to WeatherService. A static Handler
 * lets other code post MSG_* codes back here. Settings screens and dialogs come back through
 * onActivityResult request codes that restart the same chain. The service is bound from onStart to
 * onStop.
 */
package com.evtevia.wourld.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import http.client.core.util.HttpUtils;

import com.bsoft.core.AdController;
import com.bsoft.core.AdManager;
import com.bsoft.core.ExitDialog;
import com.bsoft.core.InterstitialAdHelper;
import com.bsoft.core.PermissionDialog;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.evtevia.wourld.MyApplication;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.utils.AppLog;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.speedox.wourld.weatherapp.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the setup listener so that onSetupFinished can swap the setup fragment for the main
 * content.
 */
public class MainActivity extends AppCompatActivity implements SetupUnitValueFragment.OnSetupListener {
    private static final String LOG_TAG = "WeatherApp";

    /**
     * Fused request intervals in milliseconds: 10 s normally and at most every 5 s. The callback
     * stops updates after its first result, so usually only one fix is used.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;
    private static final long FASTEST_INTERVAL_MS = 5000;

    /**
     * Request codes matched in onActivityResult to pick the next step of the location chain; they
     * only need to differ from one another.
     */
    private static final int REQUEST_GPS_SETTINGS = 100;
    private static final int REQUEST_WIFI_SETTINGS = 101;
    private static final int REQUEST_RESOLVE_LOCATION = 102;
    private static final int REQUEST_LOCATION_PERMISSION = 103;
    private static final int REQUEST_APP_PERMISSION_SETTINGS = 104;

    /**
     * Codes handled by messageHandler. They are public, so code outside this class can post them.
     */
    public static final int MSG_HOME_WITHOUT_LOCATION = 122;
    public static final int MSG_HOME_WITH_CACHE = 123;
    public static final int MSG_LOCATION_FAILED = 124;

    /**
     * Set in initMainContent and cleared in onDestroy, so it is null before the main content
     * exists and after destruction; senders must null-check it, as parseIpLocation does.
     */
    public static Handler messageHandler;
    /**
     * True between onStart and onStop; readable from other classes.
     */
    public static boolean isActivityStarted = false;

    private AppPreferences preferences;
    private AdController interstitialAds;

    private ExitDialog exitDialog;

    private View loadingView;
    private ImageView wallpaperView;

    private BroadcastReceiver timeTickReceiver;

    /**
     * Set when the connection delivers its binder and not cleared on disconnect, so the helper
     * methods below test it for null rather than testing serviceBound.
     */
    private WeatherService weatherService;

    /**
     * Read by onStop to decide whether to unbind, and by locationCallback to decide whether to
     * apply a fix.
     */
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds for WeatherService's in-process LocalBinder and gives direct access
            // to the service object.
            WeatherService.LocalBinder binder = (WeatherService.LocalBinder) service;
            weatherService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; weatherService keeps its reference.
            serviceBound = false;
        }
    };

    //home location
    private LocationModel homeLocation;
    /**
     * Used for the provider-enabled check, and as the network-provider fallback when the settings
     * check fails with an unlisted status.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private SettingsClient settingsClient;
    private Location lastLocation;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private String currentCity = "";
    private String currentLocationKey = "";
    private long lastAdTime;

    /**
     * Twelve built-in wallpapers, indexed 0 to 11 by the stored wallpaper_number in setWallpaper.
     */
    private int[] wallpaperIds = {R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2,
            R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6,
            R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10,
            R.drawable.wallpaper11};
    /**
     * Set only by MSG_HOME_WITH_CACHE. The next call to showNetworkDialog or showLoading,
     * whichever comes first, consumes it and does nothing else.
     */
    private boolean skipNextDialog = false;
    /**
     * True once an IP lookup has started; requestLocationSettings and its network-provider
     * fallback reset it. MSG_LOCATION_FAILED reads it so the IP lookup is tried once before the
     * no-data dialog.
     */
    private boolean locationFromIpRequested = false;

    /**
     * Runs after setup, from onCreate or onSetupFinished. It puts MainFragment into layout_main
     * and starts locating home, first asking for fine location if needed. It then registers the
     * minute-tick receiver and creates the static handler.
     */
    @SuppressLint("HandlerLeak")
    private void initMainContent() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_main, new MainFragment())
                .commit();

        // The true argument marks a call made after a permission check, which allows the
        // enable-GPS dialog to appear.
        if (hasLocationPermission()) {
            loadHomeLocation(true);
        } else {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                            // A permanent denial can no longer be answered by the system prompt,
                            // so PermissionDialog is shown with REQUEST_APP_PERMISSION_SETTINGS.
                            // onActivityResult reloads home if permission was granted there, and
                            // the callback given here falls back to IP or to the network dialog.
                            if (response.isPermanentlyDenied()) {
                                PermissionDialog.show(MainActivity.this, REQUEST_APP_PERMISSION_SETTINGS,
                                        (dialog, which) -> {
                                            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                                requestLocationFromIp();
                                            } else {
                                                showNetworkDialog();
                                            }
                                        });
                            } else {
                                // An ordinary denial locates by IP when a network is up; otherwise
                                // it asks the user to open Wi-Fi settings.
                                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                    requestLocationFromIp();
                                } else {
                                    showNetworkDialog();
                                }
                            }
                        }

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            loadHomeLocation(true);
                        }
                    }).check();
        }

        // Refreshes the shown weather page every minute
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).refreshCurrentFragment();
                }
            }
        };
        // This broadcast can only be received by a receiver registered at run time, so it is
        // registered here and unregistered in onDestroy.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Created without a Looper argument, so it binds to the calling thread's looper, the main
        // thread here, and handleMessage runs there.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    // The false argument reloads home without the enable-GPS prompt.
                    case MSG_HOME_WITHOUT_LOCATION:
                        loadHomeLocation(false);
                        break;
                    // Same reload, but the flag makes the next network dialog or loading overlay
                    // be skipped once.
                    case MSG_HOME_WITH_CACHE:
                        skipNextDialog = true;
                        loadHomeLocation(false);
                        break;
                    case MSG_LOCATION_FAILED:
                        AppLog.info(LOG_TAG, "find location key failed");
                        // The IP lookup gets a second chance only when a provider is on and no IP
                        // lookup has run since the last settings request. Otherwise the overlay
                        // and the weather fragment's refreshing state stop and no data is
                        // reported.
                        if (isLocationEnabled() && !locationFromIpRequested) {
                            requestLocationFromIp();
                        } else {
                            hideLoading();
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                            if (fragment instanceof MainFragment) {
                                WeatherFragment weatherFragment = ((MainFragment) fragment).getCurrentFragment();
                                if (weatherFragment != null) {
                                    weatherFragment.setRefreshing(false);
                                }
                            }
                            showNoDataDialog();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Checks fine location only, the same permission the Dexter requests ask for.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the home model, with id 0 and tag home, and both location sources; initMainContent
     * relies on these. Both listeners treat a fix the same way. They mark state 2 if the fix is
     * far from the current home, store its coordinates and take a geocoded name when one is found.
     * Then they call updateHomeWeather and stop updates, so each request yields one fix.
     */
    @SuppressLint("RestrictedApi")
    private void initLocationServices() {
        homeLocation = new LocationModel();
        homeLocation.setId(0);
        homeLocation.setTag("home");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    AppLog.info(LOG_TAG, "onLocationChanged");
                    // State 2 marks a move of over 20 km. It is set before the coordinates are
                    // overwritten because distance is measured against the old ones.
                    // updateHomeWeather stamps the fetch time only for state 0, so this leaves the
                    // stamp unchanged.
                    if (isFarFromHome(location.getLatitude(), location.getLongitude())) {
                        homeLocation.state = 2;
                    }
                    homeLocation.setLatitude(location.getLatitude());
                    homeLocation.setLongitude(location.getLongitude());

                    String locationName = AppUtils.getLocationName(getApplicationContext(),
                            homeLocation.getLatitude(), homeLocation.getLongitude());
                    // An empty geocoder result keeps the previous name instead of clearing it.
                    if (!TextUtils.isEmpty(locationName)) {
                        homeLocation.name = locationName;
                    }
                    updateHomeWeather();
                    // One fix is enough, so the listener unregisters itself.
                    locationManager.removeUpdates(locationListener);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                AppLog.debug(LOG_TAG, "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                AppLog.debug(LOG_TAG, "onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                AppLog.debug(LOG_TAG, "onProviderDisabled");
                // Losing a provider while waiting switches to the IP lookup.
                requestLocationFromIp();
            }
        };

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                AppLog.info(LOG_TAG, "onLocationResult");
                // A fix arriving while the service is unbound is dropped, but updates still stop
                // below.
                if (serviceBound) {
                    lastLocation = locationResult.getLastLocation();
                    if (isFarFromHome(lastLocation.getLatitude(), lastLocation.getLongitude())) {
                        homeLocation.state = 2;
                    }
                    homeLocation.setLatitude(lastLocation.getLatitude());
                    homeLocation.setLongitude(lastLocation.getLongitude());
                    String locationName = AppUtils.getLocationName(getApplicationContext(),
                            homeLocation.getLatitude(), homeLocation.getLongitude());
                    if (!TextUtils.isEmpty(locationName)) {
                        homeLocation.name = locationName;
                    }
                    updateHomeWeather();
                }
                // Runs even when the fix was dropped, so the fused request never continues past
                // its first result.
                stopLocationUpdates();
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // When the fused provider reports no location, the IP lookup starts and the wait
                // ends.
                if (!locationAvailability.isLocationAvailable()) {
                    AppLog.info(LOG_TAG, "onLocationAvailability");
                    requestLocationFromIp();
                    stopLocationUpdates();
                }
            }
        };

        // The same request serves both the settings check and requestLocationUpdates, so the check
        // tests exactly what will be asked for.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_MS);
        locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * With a network present the lookup itself failed, so a dialog explains it; without a network
     * a short toast says so instead.
     */
    private void showNoDataDialog() {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
            dialog.setTitle(R.string.title_no_data)
                    .setMessage(R.string.msg_no_data)
                    .setPositiveButton(android.R.string.ok, null);
            dialog.create().show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removal runs asynchronously; the completion listener is tied to this activity and does
     * nothing further.
     */
    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(this, task -> {
        });
    }

    /**
     * A static nested class that holds the activity only weakly, so a running lookup does not keep
     * a finished activity alive; onPostExecute drops the result if the activity is gone.
     */
    private static class LocationIpTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<MainActivity> activityRef;

        LocationIpTask(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(final Void... params) {
            // Runs off the main thread; parseIpLocation expects JSON text with lat, lon, city and
            // country fields.
            return HttpUtils.fetch("http://ip-api.com/json");
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.parseIpLocation(result);
            }
        }
    }

    /**
     * A failed lookup (null) or an answer without a place goes the way of MSG_LOCATION_FAILED: the
     * overlay and the refresh stop and the no-data dialog shows. An empty string only hides the
     * overlay.
     */
    private void parseIpLocation(String result) {
        if (result != null) {
            if (TextUtils.isEmpty(result)) {
                hideLoading();
            } else {
                try {
                    // Each getDouble or getString throws JSONException on a missing field, so one
                    // absent key aborts the update before updateHomeWeather runs. Example: lat
                    // 48.85, lon 2.35, city Paris and country France give the name "Paris,
                    // France".
                    JSONObject jsonObject = new JSONObject(result);
                    homeLocation.setLatitude(jsonObject.getDouble("lat"));
                    homeLocation.setLongitude(jsonObject.getDouble("lon"));
                    homeLocation.name = jsonObject.getString("city") + ", " + jsonObject.getString("country");
                    // The state is left unchanged here, so whether the fetch time is stamped
                    // depends on the state set by the last loadHomeLocation.
                    updateHomeWeather();
                    // Only the city part is stored as cur_city_name, after the weather update has
                    // started.
                    preferences.putString("cur_city_name", jsonObject.getString("city"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (messageHandler != null) messageHandler.sendEmptyMessage(MSG_LOCATION_FAILED);
                }
            }
        } else if (messageHandler != null) {
            messageHandler.sendEmptyMessage(MSG_LOCATION_FAILED);
        }
    }

    /**
     * Does nothing until the service has connected once.
     */
    public void refreshWeather() {
        if (weatherService != null) {
            weatherService.refreshWeather();
        }
    }

    /**
     * Sends the home model to MainFragment when it fills layout_main; otherwise it starts
     * WeatherService with action_weather_home and the model as an extra. The fetch time is stamped
     * only in state 0; states 1 and 2 leave it, and that stamp starts the one-minute reuse window
     * in loadHomeLocation.
     */
    public void updateHomeWeather() {
        AppLog.debug(LOG_TAG, "updateHomeWeather");
        if (homeLocation.state == 0) {
            preferences.putLong("last_time_get_home_location", System.currentTimeMillis());
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).replaceHomeLocation(homeLocation);
        } else {
            Intent i = new Intent(this, WeatherService.class);
            i.putExtra("LocationModel", homeLocation);
            i.setAction("action_weather_home");
            startService(i);
        }
    }

    /**
     * Each request code resumes the chain where the user left for a settings screen or dialog.
     * Only the resolution dialog's resultCode is read; the other cases re-check the device state
     * instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GPS_SETTINGS:
                // Back from location settings: the fused request runs if a provider is now on;
                // otherwise home is located by IP.
                if (isLocationEnabled()) {
                    requestLocationSettings();
                } else {
                    requestLocationFromIp();
                }
                break;
            case REQUEST_WIFI_SETTINGS:
                // Back from Wi-Fi settings with a network: MainFragment rechecks pro status and
                // home reloads as after a permission check.
                if (AppUtils.isNetworkAvailable(this)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                    if (fragment instanceof MainFragment) {
                        ((MainFragment) fragment).checkProVersion();
                    }
                    loadHomeLocation(true);
                } else {
                    Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_RESOLVE_LOCATION:
                // RESULT_OK means the user accepted the settings change, so home reloads without
                // another GPS prompt; any other result locates by IP.
                if (resultCode == Activity.RESULT_OK) {
                    loadHomeLocation(false);
                } else {
                    requestLocationFromIp();
                }
                break;
            case REQUEST_LOCATION_PERMISSION:
                if (hasLocationPermission()) {
                    refreshLocation();
                } else {
                    requestLocationFromIp();
                }
                break;
            // Back from the app's permission settings; nothing happens if permission is still
            // missing.
            case REQUEST_APP_PERMISSION_SETTINGS:
                if (hasLocationPermission()) {
                    loadHomeLocation(true);
                }
                break;
        }
    }

    /**
     * Routes Back by whatever fills layout_main. A BaseFragment handles it itself, the setup
     * fragment closes the activity, and MainFragment may first close its drawer. Otherwise pro
     * builds finish when ExitDialog.show returns false, and free builds show an interstitial when
     * showNativeAd returns true.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else if (fragment instanceof SetupUnitValueFragment) {
            finish();
        } else if (fragment instanceof MainFragment && ((MainFragment) fragment).closeDrawerIfOpen()) {
            return;
        } else {
            if (MyApplication.isProVersion) {
                if (!exitDialog.show()) {
                    finish();
                }
            } else {
                if (exitDialog.showNativeAd()) {
                    showInterstitialAd();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The full-screen flag hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferences = AppPreferences.getInstance();

        // Built with the native ad unit id and this::finish as its exit action, and not
        // cancelable.
        exitDialog = new ExitDialog.Builder(this,
                getString(R.string.ad_native_advanced_id),
                this::finish)
                .setPro(MyApplication.isProVersion)
                .setCancelable(false)
                .build();
        // Free builds load an interstitial here; showInterstitialAd displays it later and
        // onDestroy releases it.
        if (!MyApplication.isProVersion) {
            lastAdTime = System.currentTimeMillis();
            InterstitialAdHelper.load(this, getString(R.string.admob_full_id));
        }

        loadingView = findViewById(R.id.layout_loading);
        wallpaperView = findViewById(R.id.iv_wallpaper);
        // The default of -1, meaning no stored choice, hides the wallpaper view.
        setWallpaper(preferences.getInt("wallpaper_number", -1));

        // Runs before either branch because initMainContent, called now or later from
        // onSetupFinished, uses the location objects it creates.
        initLocationServices();
        // When setup_unit_value is true, the setup fragment comes first and initMainContent waits
        // for onSetupFinished.
        if (preferences.getBoolean("setup_unit_value", false)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_main, SetupUnitValueFragment.newInstance(this))
                    .commit();
        } else {
            initMainContent();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when setup never finished, since only initMainContent creates it.
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        // Clearing the static handler keeps posts from reaching a destroyed activity; senders
        // check for null.
        messageHandler = null;
        // Stops both location sources so no callback fires after destruction.
        releaseLocationResources();
        wallpaperView.setImageBitmap(null);
        InterstitialAdHelper.destroy();
        AdManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Binding gives the direct service reference; starting the service as well keeps it
        // running after onStop unbinds.
        super.onStart();
        isActivityStarted = true;
        Intent i = new Intent(this, WeatherService.class);
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(i);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only if a connection was made; the flag is cleared here because
        // onServiceDisconnected is not called for a normal unbind.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        isActivityStarted = false;
    }

    /**
     * Entry point for a user-triggered location refresh. With permission it goes straight to
     * refreshLocation. Otherwise it asks once, and on any denial shows PermissionDialog with
     * REQUEST_LOCATION_PERMISSION, whose callback locates by IP.
     */
    public void checkLocationPermission() {
        if (hasLocationPermission()) {
            refreshLocation();
        } else {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                            PermissionDialog.show(MainActivity.this,
                                    REQUEST_LOCATION_PERMISSION, (dialog, which) -> requestLocationFromIp());
                        }

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            refreshLocation();
                        }
                    }).check();
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Counts a location source as on if the GPS or network provider is enabled.
     */
    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * OK opens location settings and returns through REQUEST_GPS_SETTINGS; Cancel locates by IP.
     * The dialog is not cancelable, so the user must pick one of the two.
     */
    public void showEnableGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MainActivity.this, R.style.AppCompatAlertDialog);

        builder.setMessage(R.string.msg_enable_gps)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) ->
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        REQUEST_GPS_SETTINGS))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> requestLocationFromIp());

        builder.create().show();
    }

    /**
     * When the skip flag is set, this one dialog is skipped and the flag cleared. Otherwise OK
     * opens Wi-Fi settings via REQUEST_WIFI_SETTINGS and Cancel tries the IP lookup, which itself
     * does nothing without a network.
     */
    public void showNetworkDialog() {
        if (skipNextDialog) {
            skipNextDialog = false;
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
            dialog.setTitle(R.string.network_not_found)
                    .setMessage(R.string.msg_network_not_found)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            (dialog1, which) ->
                                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS))
                    .setNegativeButton(android.R.string.cancel, (dialog1, which) -> requestLocationFromIp());
            dialog.create().show();
        }
    }

    /**
     * Pro builds never show the interstitial.
     */
    public void showInterstitialAd() {
        if (!MyApplication.isProVersion) {
            InterstitialAdHelper.show();
        }
    }

    /**
     * Shares skipNextDialog with showNetworkDialog: whichever runs first after MSG_HOME_WITH_CACHE
     * is the one suppressed.
     */
    public void showLoading() {
        if (skipNextDialog) {
            skipNextDialog = false;
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks that the device settings satisfy locationRequest, then starts fused updates on
     * success. On failure, RESOLUTION_REQUIRED launches the system fix-up dialog returning through
     * REQUEST_RESOLVE_LOCATION, and SETTINGS_CHANGE_UNAVAILABLE locates by IP. Any other code
     * falls back to the platform network provider. MissingPermission is suppressed, so call this
     * only with the permission granted.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationSettings() {
        // Resets the flag so a later MSG_LOCATION_FAILED may try IP once again.
        locationFromIpRequested = false;
        showLoading();
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(this, locationSettingsResponse -> {
                    AppLog.info(LOG_TAG, "location setting success");
                    // The success listener runs on the main thread, so myLooper is the main looper
                    // and fixes are delivered there.
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                }).addOnFailureListener(this, exception -> {
            // The status code is read from the ApiException carried by the failure.
            int statusCode = ((ApiException) exception).getStatusCode();
            AppLog.info(LOG_TAG, "location setting fail " + statusCode);
            switch (statusCode) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        ((ResolvableApiException) exception).startResolutionForResult(
                                this,
                                REQUEST_RESOLVE_LOCATION);
                    } catch (IntentSender.SendIntentException | ClassCastException sendEx) {
                        //ignored
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    requestLocationFromIp();
                    break;
                default:
                    locationFromIpRequested = false;
                    // Two seconds minimum time and zero minimum distance; locationListener removes
                    // itself after its first fix.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            2000, 0, locationListener);
                    break;
            }
        });
    }

    /**
     * Does nothing until the service has connected once.
     */
    public void refreshNotification() {
        if (weatherService != null) {
            weatherService.refreshNotification();
        }
    }

    /**
     * True fromPermission marks a call after a permission check or user action, and only then may
     * the enable-GPS dialog appear; false falls back quietly to IP. A cached model is used only if
     * it parses and has a location key, and even then the user is told about a missing network or
     * disabled GPS.
     */
    public void loadHomeLocation(boolean fromPermission) {
        // State 0 marks a fresh lookup, the only state in which updateHomeWeather stamps the time.
        homeLocation.state = 0;
        // Reuse the stored home location if it was fetched less than a minute ago
        if (System.currentTimeMillis() - preferences.getLong("last_time_get_home_location", 0L) < 60000) {
            String jsonData = preferences.getString("home_location_model", null);
            if (!TextUtils.isEmpty(jsonData)) {
                try {
                    // If the parsed model has no location key, it stays as homeLocation with state
                    // 1 for the fresh lookup below; a parse failure leaves the previous model.
                    homeLocation = AppUtils.parseLocationModel(jsonData);
                    homeLocation.state = 1;
                    if (!TextUtils.isEmpty(homeLocation.getLocationKey())) {
                        updateHomeWeather();
                        // Tells the service home is ready; skipped if it has not connected yet.
                        if (weatherService != null) {
                            weatherService.notifyHomeLocationLoaded();
                        }
                        if (!AppUtils.isNetworkAvailable(this)) {
                            showNetworkDialog();
                        } else {
                            if (hasLocationPermission() && !isLocationEnabled() && fromPermission) {
                                showEnableGpsDialog();
                            }
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fresh lookup: with no network the network dialog shows, and without permission home is
        // located by IP. With a provider on, the settings check runs. With providers off, the GPS
        // dialog appears after a permission check; otherwise IP is used.
        if (AppUtils.isNetworkAvailable(this)) {
            if (hasLocationPermission()) {
                if (isLocationEnabled()) {
                    requestLocationSettings();
                } else {
                    if (!fromPermission) {
                        requestLocationFromIp();
                    } else {
                        showEnableGpsDialog();
                    }
                }
            } else {
                requestLocationFromIp();
            }
        } else {
            showNetworkDialog();
        }
    }

    /**
     * A value of -2 loads the custom bitmap and leaves the view as it was if none loads. Any other
     * negative value hides the view, and 0 to 11 pick from wallpaperIds. For example, 3 shows
     * wallpaper3.
     */
    public void setWallpaper(int wallpaper) {
        if (wallpaper < 0) {
            if (wallpaper == -2) {
                Bitmap bmImg = AppUtils.loadCustomWallpaper(this);
                if (bmImg != null) {
                    wallpaperView.setImageBitmap(bmImg);
                    wallpaperView.setVisibility(View.VISIBLE);
                }
            } else {
                wallpaperView.setVisibility(View.GONE);
            }
        } else {
            wallpaperView.setVisibility(View.VISIBLE);
            wallpaperView.setImageResource(wallpaperIds[wallpaper]);
        }
    }

    // True when the point lies more than 20 km from the current home location
    private boolean isFarFromHome(double latitude, double longitude) {
        if (homeLocation == null) {
            return true;
        } else {
            Location locationA = new Location("point A");
            locationA.setLatitude(latitude);
            locationA.setLongitude(longitude);
            Location locationB = new Location("point B");
            locationB.setLatitude(homeLocation.getLatitude());
            locationB.setLongitude(homeLocation.getLongitude());
            float dis = locationA.distanceTo(locationB);
            AppLog.debug(LOG_TAG, dis + "m");
            return dis > 20000;
        }
    }

    /**
     * Removes both the fused callback and the platform listener, whichever was active; called from
     * onDestroy.
     */
    private void releaseLocationResources() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Setup listener callback; only now do the main content and the home lookup start.
     */
    @Override
    public void onSetupFinished() {
        initMainContent();
    }

    /**
     * Does nothing without a network and leaves the overlay as it is. Otherwise it shows the
     * overlay, marks the IP lookup as tried and runs the task on the thread-pool executor. That
     * keeps it from queuing behind other AsyncTasks on the default serial executor.
     */
    private void requestLocationFromIp() {
        if (AppUtils.isNetworkAvailable(this)) {
            AppLog.info(LOG_TAG, "getLocationFromIp");
            showLoading();
            locationFromIpRequested = true;
            new LocationIpTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Like the fresh-lookup part of loadHomeLocation, but without the cache or a permission check;
     * with providers off it always shows the GPS dialog.
     */
    private void refreshLocation() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (isLocationEnabled()) {
                requestLocationSettings();
            } else {
                showEnableGpsDialog();
            }
        } else {
            showNetworkDialog();
        }
    }
}
