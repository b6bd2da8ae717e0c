/*
 * Offers places that match the typed text. Each text change calls search, which queries on a new
 * thread and posts the answer to showMatches on the main thread. showMatches drops answers for
 * text no longer in the field. matches and the adapter's strings are filled together in one order,
 * so a clicked row's position picks its LocationModel.
 */
package com.evtevia.wourld.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bstech.weatherlib.models.LocationModel;
import com.speedox.wourld.weatherapp.R;

import java.util.ArrayList;
import java.util.List;

import lib.weather.core.data.WeatherManager;

/**
 * Searches places by name as the user types; picking one hands it to the listener and goes back.
 */
public class SearchLocationFragment extends BaseFragment {
    /**
     * Passed through newInstance and held in a field, not in the fragment arguments.
     */
    private Listener listener;
    private EditText editSearch;
    private ArrayAdapter<String> adapter;
    private List<LocationModel> matches = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static SearchLocationFragment newInstance(Listener listener) {
        SearchLocationFragment fragment = new SearchLocationFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_location, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack());
        adapter = new ArrayAdapter<>(requireContext(), R.layout.item_search_location);
        ListView listView = view.findViewById(R.id.list_search);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // position indexes matches directly, since each adapter entry was added from the model
            // at that index.
            LocationModel model = matches.get(position);
            // The key doubles as the tab id, so each saved place has its own listener key.
            model.setTabId(model.getLocationKey());
            if (listener != null) {
                listener.addLocation(model);
            }
            navigateBack();
        });
        editSearch = view.findViewById(R.id.edit_search);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so " Paris " and "Paris" search the same text.
                search(s.toString().trim());
            }
        });
        return view;
    }

    private void search(String text) {
        if (text.isEmpty()) {
            // Empty text clears the list at once, without a lookup.
            showMatches(text, new ArrayList<>());
            return;
        }
        // The library call blocks, so it runs off the main thread; only the newest text's answer is shown.
        new Thread(() -> {
            List<LocationModel> found = WeatherManager.searchLocations(text);
            handler.post(() -> showMatches(text, found));
        }).start();
    }

    private void showMatches(String text, List<LocationModel> found) {
        // Typing "Par" then "Pari" starts two lookups. If the "Par" answer arrives last, it no
        // longer equals the field and is dropped. A null editSearch means the view is gone.
        if (editSearch == null || !text.equals(editSearch.getText().toString().trim())) {
            return;
        }
        // Replaced, not refilled, so it stays the list the adapter entries were built from.
        matches = found;
        adapter.clear();
        for (LocationModel model : found) {
            adapter.add(model.address);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so that answers arriving after the view is destroyed stop at the null check in
        // showMatches.
        editSearch = null;
        super.onDestroyView();
    }

    public interface Listener {
        void addLocation(LocationModel locationModel);
    }
}
