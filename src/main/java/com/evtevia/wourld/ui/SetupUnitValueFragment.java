/*
 * Shows the first-start unit choices on toggle switches preset from AppPreferences, and writes
 * them back only when Done is tapped. Temperature and time format are stored as booleans, while
 * the other four switches store their position as an int under the matching key. After saving, it
 * clears the setup_unit_value flag and calls onSetupFinished, either on the listener given to
 * newInstance or on the host activity when the fragment was re-created.
 */
package com.evtevia.wourld.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evtevia.wourld.ui.views.toggleswitch.ToggleSwitch;
import com.evtevia.wourld.utils.AppPreferences;
import com.speedox.wourld.weatherapp.R;

/** The first start's unit choice: stores the units, clears setup_unit_value, then hands back. */
public class SetupUnitValueFragment extends Fragment {
    /**
     * Called only from the Done handler, after every preference has been written.
     */
    public interface OnSetupListener {
        void onSetupFinished();
    }

    // Switch position i stores the unit number i (see UnitFormatter).
    private static final int[] UNIT_SWITCHES = {R.id.switch_wind_speed, R.id.switch_pressure,
            R.id.switch_visibility, R.id.switch_precipitation};
    /**
     * Index i of UNIT_KEYS belongs to switch i of UNIT_SWITCHES, so both arrays must keep the same
     * length and order.
     */
    private static final String[] UNIT_KEYS = {"wind_speed_unit", "pressure_unit", "visibility_unit",
            "precipitation_unit"};

    /**
     * Set only by newInstance and not saved in the arguments, so it is null after the system
     * re-creates the fragment.
     */
    private OnSetupListener listener;

    public static SetupUnitValueFragment newInstance(OnSetupListener listener) {
        SetupUnitValueFragment fragment = new SetupUnitValueFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_unit_value, container, false);
        AppPreferences prefs = AppPreferences.getInstance();
        ToggleSwitch temperature = view.findViewById(R.id.switch_temperature);
        ToggleSwitch timeFormat = view.findViewById(R.id.switch_time_format);
        // °C is position 0, as on the main screen's switch; 24 h is position 1.
        temperature.setCheckedTogglePosition(prefs.getBoolean("is_celsius_unit", false) ? 0 : 1);
        timeFormat.setCheckedTogglePosition(prefs.getBoolean("is_24h_format", false) ? 1 : 0);
        // Missing unit keys read as 0, so a first start shows the first position of each switch.
        for (int i = 0; i < UNIT_SWITCHES.length; i++) {
            ((ToggleSwitch) view.findViewById(UNIT_SWITCHES[i])).setCheckedTogglePosition(prefs.getInt(UNIT_KEYS[i], 0));
        }

        // The switches are read when Done is tapped, so whatever the user toggled last is what
        // gets stored.
        view.findViewById(R.id.btn_done).setOnClickListener(v -> {
            prefs.putBoolean("is_celsius_unit", temperature.getCheckedTogglePosition() == 0);
            prefs.putBoolean("is_24h_format", timeFormat.getCheckedTogglePosition() == 1);
            for (int i = 0; i < UNIT_SWITCHES.length; i++) {
                prefs.putInt(UNIT_KEYS[i], ((ToggleSwitch) view.findViewById(UNIT_SWITCHES[i])).getCheckedTogglePosition());
            }
            // Written last, so the flag stays set unless every choice above has been stored first.
            prefs.putBoolean("setup_unit_value", false);
            // After a re-creation the listener is gone; the activity is the one that listens.
            OnSetupListener l = listener != null ? listener : (OnSetupListener) requireActivity();
            // The fallback cast needs a host activity that implements OnSetupListener; any other
            // activity makes it throw ClassCastException.
            l.onSetupFinished();
        });
        return view;
    }
}
