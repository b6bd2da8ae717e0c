/*
 * Shows the saved locations as a list over an optional wallpaper, with the current city shown
 * apart at the top, and reports the user's choices through Callback. setupViews loads the list
 * once into the locations field, which the adapter shares, so additions and removals edit that
 * list in place, notify the adapter and then rewrite location_list.json through saveLocations. The
 * current city is reported as position 0 and each saved entry as its list index plus one. Adding
 * goes through a SearchLocationFragment pushed over this screen, which calls addLocation back
 * here. Deleting asks for confirmation first and also removes that location's cached weather
 * files.
 */
package com.evtevia.wourld.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bsoft.core.BannerAdLoader;
import com.bstech.weatherlib.models.LocationModel;
import com.evtevia.wourld.MyApplication;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import weather.lib.data.storage.StorageUtils;
import com.evtevia.wourld.ui.adapters.LocationAdapter;
import com.speedox.wourld.weatherapp.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLocationFragment extends BaseFragment
                                    implements LocationAdapter.Listener,
                                               SearchLocationFragment.Listener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_location)
    RecyclerView rvLocation;
    @BindView(R.id.text_cur_location)
    TextView textCurLocation;
    @BindView(R.id.iv_wallpaper)
    ImageView ivWallpaper;
    /**
     * Set only by newInstance and not kept in the arguments, so a fragment built any other way has
     * none; every use checks it for null.
     */
    private Callback listener;

    /**
     * The same list instance is handed to the adapter, so an edit here is what the adapter shows
     * once it is notified.
     */
    private List<LocationModel> locations;
    private LocationAdapter adapter;
    /**
     * Indexed by the non-negative wallpaper_number values; for example 3 shows wallpaper3.
     */
    private int[] wallpapers = {
            R.drawable.wallpaper0,
            R.drawable.wallpaper1,
            R.drawable.wallpaper2,
            R.drawable.wallpaper3,
            R.drawable.wallpaper4,
            R.drawable.wallpaper5,
            R.drawable.wallpaper6,
            R.drawable.wallpaper7,
            R.drawable.wallpaper8,
            R.drawable.wallpaper9,
            R.drawable.wallpaper10,
            R.drawable.wallpaper11
    };

    /**
     * Once a list entry has been picked, onDeleteClick still builds its dialog but no longer shows
     * it, so no delete can start while the screen is closing.
     */
    private boolean selectionMade = false;
    /**
     * Kept in a field so that onLocationClick can dismiss a dialog that is still open.
     */
    private AlertDialog deleteDialog;

    public static ManagerLocationFragment newInstance(Callback listener) {
        ManagerLocationFragment fragment = new ManagerLocationFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manager_location, container, false);
        ButterKnife.bind(this, view);
        setupViews(view);
        // With no stored preference the default -1 takes the no-wallpaper branch of
        // applyWallpaper.
        applyWallpaper(AppPreferences.getInstance().getInt("wallpaper_number", -1));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupViews(View view) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack());
        // The banner ad is loaded only when the app is not the pro version.
        if (!MyApplication.isProVersion) {
            FrameLayout flAdBannerTop = view.findViewById(R.id.fl_ad_banner_top);
            BannerAdLoader.with(requireActivity(), flAdBannerTop)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        locations = AppUtils.loadSavedLocations(getContext());
        adapter = new LocationAdapter(locations, this, false);

        rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocation.setAdapter(adapter);

        // Shows an empty string when no current city name has been stored.
        textCurLocation.setText(AppPreferences.getInstance().getString("cur_city_name", ""));
    }

    /**
     * Rewrites the whole file from the current list on each call, storing three keys per location.
     * An entry whose JSON cannot be built is skipped and the rest are still written; an I/O
     * failure is only printed.
     */
    private void saveLocations() {
        JSONArray jsonArray = new JSONArray();
        for (LocationModel location : locations) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("location_key", location.getLocationKey());
                jsonObject.put("location_address", location.address);
                jsonObject.put("location_listener_key", location.getListenerKey());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        File jsonFile = new File(requireContext().getFilesDir(), "location_list.json");
        try {
            // FileWriter truncates any existing file, so the file holds only the array written
            // next.
            Writer writer = new BufferedWriter(new FileWriter(jsonFile));
            writer.write(jsonArray.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // -2 selects the custom wallpaper image, other negative values mean no wallpaper
    private void applyWallpaper(int wallpaperNumber) {
        // With -2 and no custom bitmap available, nothing changes and the views keep their current
        // state.
        if (wallpaperNumber < 0) {
            if (wallpaperNumber == -2) {
                Bitmap bitmap = AppUtils.loadCustomWallpaper(requireContext());
                if (bitmap != null) {
                    ivWallpaper.setImageBitmap(bitmap);
                    ivWallpaper.setVisibility(View.VISIBLE);
                    toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
                }
            } else {
                ivWallpaper.setVisibility(View.GONE);
                toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorPrimary)));
            }
        } else {
            // Non-negative values index the wallpapers array directly, and the toolbar turns
            // transparent so the image shows behind it.
            ivWallpaper.setVisibility(View.VISIBLE);
            ivWallpaper.setImageResource(wallpapers[wallpaperNumber]);
            toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
        }
    }

    @OnClick(R.id.ll_add_location)
    void onAddLocation() {
        // The search screen is added over this one rather than replacing it, and the back-stack
        // entry lets Back return here; the search screen then calls addLocation on this fragment.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_main, SearchLocationFragment.newInstance(this))
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.text_cur_location)
    void onHomeClick() {
        if (listener != null) {
            // Position 0 stands for the current location, ahead of all saved entries.
            listener.onLocationSelected(0);
        }
        navigateBack();
    }

    @Override
    public void onLocationClick(int position) {
        if (listener != null) {
            // Saved entries are reported one higher than their list index, so the entry at index 2
            // is reported as 3.
            listener.onLocationSelected(position + 1);
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        selectionMade = true;
        navigateBack();
    }

    @Override
    public void onDeleteClick(int position) {
        // The position is captured when the dialog is built and checked again when Delete is
        // pressed, because the list may have changed in between.
        deleteDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialog)
                .setTitle(R.string.delete_location)
                .setMessage(R.string.msg_delete_location)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    if (position >= 0 && position < locations.size()) {
                        LocationModel model = locations.get(position);
                        locations.remove(position);
                        adapter.notifyItemRemoved(position);
                        // The cached files are named after the location key, so key K loses
                        // K_current.json, K_hourly.json and K_daily.json.
                        deleteLocationFile(model.getLocationKey() + "_current.json");
                        deleteLocationFile(model.getLocationKey() + "_hourly.json");
                        deleteLocationFile(model.getLocationKey() + "_daily.json");
                        if (listener != null) {
                            listener.onLocationRemoved(model, position + 1);
                        }
                        // Saved only after the list edit, so the file matches what the adapter
                        // shows.
                        saveLocations();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (!selectionMade) {
            deleteDialog.show();
        }
    }

    private void deleteLocationFile(String fileName) {
        // A file that does not exist is skipped.
        File file = new File(StorageUtils.getDataDir(requireContext()), fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void addLocation(LocationModel locationModel) {
        // Without a listener the list is left unchanged, but the file is still rewritten from it.
        // A duplicate location key returns before anything is saved.
        if (listener != null) {
            for (LocationModel location : locations) {
                if (locationModel.getLocationKey().equals(location.getLocationKey())) {
                    return;
                }
            }
            locations.add(locationModel);
            adapter.notifyItemInserted(locations.size() - 1);
            // After the add, size equals index plus one. For example, a list of 2 grows to 3, the
            // adapter is told about index 2 and the model gets position 3, the same offset that
            // the selection callbacks use.
            locationModel.setPosition(locations.size());
            listener.onLocationAdded(locationModel);
        }
        saveLocations();
    }

    /**
     * Positions passed through these methods use 0 for the current location and list index plus
     * one for saved entries.
     */
    interface Callback {
        void onLocationAdded(LocationModel locationModel);

        void onLocationRemoved(LocationModel locationModel, int position);

        void onLocationSelected(int position);
    }
}
