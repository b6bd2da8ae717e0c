/*
 * Builds the unit settings screen at run time. For each of the six keys it inflates a row, fills
 * the row's radio group from the matching string array, checks the stored choice and then starts
 * listening for changes. getValue and setValue map between a preference and a radio index: the two
 * boolean keys become index 0 or 1, and the other keys store the index itself. Every change is
 * written at once through setValue, which then runs the onChanged callback if one was given.
 */
package com.evtevia.wourld.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evtevia.wourld.utils.AppPreferences;
import com.speedox.wourld.weatherapp.R;

/**
 * Unit settings: one row of choices per unit. Each choice is stored at once and then the
 * callback redraws the pages.
 */
public class UnitSettingFragment extends BaseFragment {
    // Row order of R.array.settings_unit_titles. Rows 0 and 5 are booleans, the others store
    // the chosen index.
    private static final String[] KEYS = {"is_celsius_unit", "wind_speed_unit", "pressure_unit",
            "visibility_unit", "precipitation_unit", "is_24h_format"};
    /**
     * Parallel to KEYS and to the title array: OPTIONS[i] lists row i's choices in index order, so
     * radio index n stands for stored value n.
     */
    private static final int[] OPTIONS = {R.array.settings_unit_temperature,
            R.array.settings_unit_wind_speed, R.array.settings_unit_pressure,
            R.array.settings_unit_visibility, R.array.settings_unit_precipitation,
            R.array.settings_unit_time};

    /**
     * Given only through newInstance; setValue skips it when it is null.
     */
    private Runnable onChanged;

    public static UnitSettingFragment newInstance(Runnable onChanged) {
        UnitSettingFragment fragment = new UnitSettingFragment();
        fragment.onChanged = onChanged;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_setting, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack());

        LinearLayout list = view.findViewById(R.id.layout_units);
        String[] titles = getResources().getStringArray(R.array.settings_unit_titles);
        // The titles array is read with the same i, so it needs at least as many entries as KEYS.
        for (int i = 0; i < KEYS.length; i++) {
            View row = inflater.inflate(R.layout.item_unit_setting, list, false);
            ((TextView) row.findViewById(R.id.text_title)).setText(titles[i]);
            RadioGroup group = row.findViewById(R.id.radio_group);
            for (String option : getResources().getStringArray(OPTIONS[i])) {
                RadioButton button = new RadioButton(getContext());
                // RadioGroup.check and the change listener both work by view id, so each generated
                // button needs its own id.
                button.setId(View.generateViewId());
                button.setText(option);
                group.addView(button);
            }
            // The stored index must name an existing option, since getChildAt supplies the button
            // to check. Checking before the listener is set keeps this first check from writing
            // the preference back or running onChanged.
            group.check(group.getChildAt(getValue(i)).getId());
            final int key = i;
            // The listener receives a view id; indexOfChild turns it back into the option index
            // that setValue stores.
            group.setOnCheckedChangeListener((g, id) -> setValue(key, g.indexOfChild(g.findViewById(id))));
            list.addView(row);
        }
        return view;
    }

    /**
     * Example: is_celsius_unit true gives index 0 and false gives 1, while is_24h_format true
     * gives 1 and false gives 0. The other keys return their stored int, or 0 when it is missing.
     */
    private int getValue(int key) {
        AppPreferences prefs = AppPreferences.getInstance();
        if (key == 0) {
            return prefs.getBoolean(KEYS[0], false) ? 0 : 1;
        } else if (key == 5) {
            return prefs.getBoolean(KEYS[5], false) ? 1 : 0;
        }
        return prefs.getInt(KEYS[key], 0);
    }

    /**
     * The exact inverse of getValue: index 0 on row 0 stores true, and index 1 on row 5 stores
     * true.
     */
    private void setValue(int key, int index) {
        AppPreferences prefs = AppPreferences.getInstance();
        if (key == 0) {
            prefs.putBoolean(KEYS[0], index == 0);
        } else if (key == 5) {
            prefs.putBoolean(KEYS[5], index == 1);
        } else {
            prefs.putInt(KEYS[key], index);
        }
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
