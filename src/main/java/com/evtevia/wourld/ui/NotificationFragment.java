/*
 * Fills a list with one preview row per widget. LAYOUTS, HEIGHTS and the settings_widget_names
 * array are read by the same index, so they must stay in the same order, and the names array needs
 * at least seven entries. Each preview frame gets a fixed height before its widget layout is
 * inflated into it.
 */
package com.evtevia.wourld.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.speedox.wourld.weatherapp.R;

/**
 * The widgets screen: each of the app's widgets by name, with its own layout shown empty as the
 * preview. Widgets are added from the launcher.
 */
public class NotificationFragment extends BaseFragment {
    private static final int[] LAYOUTS = {R.layout.weather_widget4x1, R.layout.weather_widget4x2,
            R.layout.weather_widget4x4, R.layout.weather_widget_bg_1, R.layout.weather_widget_bg_2,
            R.layout.weather_widget_daily, R.layout.weather_widget_hourly};
    // Preview heights in dp, by the widget's number of cells in height
    private static final int[] HEIGHTS = {80, 150, 300, 150, 150, 150, 150};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widgets, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack());

        LinearLayout list = view.findViewById(R.id.layout_widgets);
        String[] names = getResources().getStringArray(R.array.settings_widget_names);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < LAYOUTS.length; i++) {
            View row = inflater.inflate(R.layout.item_widget_preview, list, false);
            ((TextView) row.findViewById(R.id.text_widget_name)).setText(names[i]);
            FrameLayout preview = row.findViewById(R.id.layout_preview);
            // Converts dp to pixels: 150 dp at density 2.0 gives 300 px.
            preview.getLayoutParams().height = (int) (HEIGHTS[i] * density);
            // attachToRoot true adds the widget layout straight into the preview frame.
            inflater.inflate(LAYOUTS[i], preview, true);
            list.addView(row);
        }
        return view;
    }
}
