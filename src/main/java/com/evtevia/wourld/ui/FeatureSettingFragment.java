/*
 * Builds one row per warning from parallel arrays indexed alike: enable key, value key, default,
 * and the slider's minimum and maximum. Each change is written to AppPreferences at once, and then
 * the optional onChanged callback runs. The slider works in offsets from MIN, so the stored value
 * is progress + MIN.
 */
package com.evtevia.wourld.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.UnitFormatter;
import com.speedox.wourld.weatherapp.R;

/**
 * Warning settings: on/off and threshold of the umbrella (rain %), coat, low and high temperature
 * (°C, shown in the chosen unit) warnings. The defaults are the ones WeatherFragment reads.
 */
public class FeatureSettingFragment extends BaseFragment {
    private static final String[] ENABLE_KEYS = {"enable_umbrella", "enable_coat", "enable_low_temp", "enable_high_temp"};
    private static final String[] VALUE_KEYS = {"value_umbrella", "value_coat_temp", "value_low_temp", "value_high_temp"};
    /**
     * The same defaults getWarnings uses; MIN and MAX bound each slider.
     */
    private static final int[] DEFAULTS = {50, 16, 0, 35};
    private static final int[] MIN = {0, -10, -30, 20};
    private static final int[] MAX = {100, 30, 15, 50};

    /**
     * Passed through newInstance and held in a field, not in the fragment arguments.
     */
    private Runnable onChanged;

    public static FeatureSettingFragment newInstance(Runnable onChanged) {
        FeatureSettingFragment fragment = new FeatureSettingFragment();
        fragment.onChanged = onChanged;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_setting, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack());

        final AppPreferences prefs = AppPreferences.getInstance();
        LinearLayout list = view.findViewById(R.id.layout_features);
        // The titles array needs at least four entries, one per row in this order.
        String[] titles = getResources().getStringArray(R.array.settings_feature_titles);
        for (int i = 0; i < ENABLE_KEYS.length; i++) {
            final int k = i;
            View row = inflater.inflate(R.layout.item_feature_setting, list, false);
            SwitchCompat enable = row.findViewById(R.id.switch_enable);
            final SeekBar seekBar = row.findViewById(R.id.seek_bar);
            final TextView textValue = row.findViewById(R.id.text_value);
            enable.setText(titles[i]);
            enable.setChecked(prefs.getBoolean(ENABLE_KEYS[i], true));
            // Range example: coat has MIN -10 and MAX 30, so its slider runs from 0 to 40, and a
            // stored 16 sits at progress 26.
            seekBar.setMax(MAX[i] - MIN[i]);
            // Set before the listeners are attached, so filling in the saved state neither writes
            // preferences nor calls onChanged.
            seekBar.setProgress(prefs.getInt(VALUE_KEYS[i], DEFAULTS[i]) - MIN[i]);
            // A disabled warning's slider is greyed out; the switch listener keeps the two in
            // step.
            seekBar.setEnabled(enable.isChecked());
            textValue.setText(formatValue(i, prefs.getInt(VALUE_KEYS[i], DEFAULTS[i])));

            enable.setOnCheckedChangeListener((button, isChecked) -> {
                prefs.putBoolean(ENABLE_KEYS[k], isChecked);
                seekBar.setEnabled(isChecked);
                changed();
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // The reverse of the offset: progress 26 on the coat row stores 16.
                    prefs.putInt(VALUE_KEYS[k], progress + MIN[k]);
                    textValue.setText(formatValue(k, progress + MIN[k]));
                    changed();
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            list.addView(row);
        }
        return view;
    }

    private String formatValue(int row, int value) {
        // Row 0 is the umbrella percentage and is shown as is; the other rows are temperatures
        // passed through the unit conversion.
        if (row == 0) {
            return value + "%";
        }
        return UnitFormatter.convertTemperature(value) + UnitFormatter.getTemperatureUnit(requireContext());
    }

    private void changed() {
        // onChanged is null when newInstance was given null.
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
