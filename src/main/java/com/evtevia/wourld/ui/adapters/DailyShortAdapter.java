/*
 * Binds one DailyForecast per row, showing a short weekday, an icon and the max / min
 * temperatures, and lines the rows up with a DailyChart drawn beneath them. The host passes in the
 * chart's row pitch through setColumnDistance and the icon centres through setIconCoords, and
 * onBindViewHolder applies both to each row it binds. Taps reach the listener as the row's adapter
 * position.
 */
package com.evtevia.wourld.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.weatherlib.models.DailyForecast;
import com.evtevia.wourld.utils.UnitFormatter;
import com.speedox.wourld.weatherapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import weather.lib.core.utils.WeatherUtils;

/** A row per day over the DailyChart: weekday, icon where the chart puts it, max and min. */
public class DailyShortAdapter extends RecyclerView.Adapter<DailyShortAdapter.DayHolder> {
    /**
     * Receives the adapter position read at tap time.
     */
    public interface DailyAdapterListener {
        void onDayClick(int position);
    }

    private final Context context;
    private final List<DailyForecast> days;
    private DailyAdapterListener listener;
    /**
     * The device's zone until setTimeZone supplies the location's zone.
     */
    private String timeZone = TimeZone.getDefault().getID();
    /**
     * A value of 0 keeps each row's layout height.
     */
    private float columnDistance;
    /**
     * Empty by default, so no icon is moved until coordinates arrive.
     */
    private List<Point> iconCoords = new ArrayList<>();

    public DailyShortAdapter(Context context, List<DailyForecast> days) {
        this.context = context;
        this.days = days;
    }

    public void setListener(DailyAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * None of these setters refreshes the rows; each value applies to rows bound afterwards.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setColumnDistance(float columnDistance) {
        this.columnDistance = columnDistance;
    }

    public void setIconCoords(List<Point> iconCoords) {
        this.iconCoords = iconCoords;
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DayHolder holder = new DayHolder(LayoutInflater.from(context).inflate(R.layout.item_daily_short, parent, false));
        // The position is read when the row is tapped, not when the holder is created, so a
        // recycled holder reports its current row.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onDayClick(holder.getAdapterPosition());
        });
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        DailyForecast day = days.get(position);
        holder.textDay.setText(WeatherUtils.formatTime(timeZone, day.time, "EEE"));
        holder.icon.setImageResource(WeatherUtils.getIconResource(context, day.weatherIcon, false));
        holder.textTemp.setText(UnitFormatter.formatTemperature(day.maxTemperature) + "° / "
                + UnitFormatter.formatTemperature(day.minTemperature) + "°");
        // Rows take the chart's pitch and centre their icon on the chart's icon point.
        if (columnDistance > 0) {
            // The cast drops the fraction, so a distance of 96.7 px gives rows 96 px high.
            holder.itemView.getLayoutParams().height = (int) columnDistance;
        }
        // Rows past the end of the coordinate list keep their laid-out icon position.
        if (position < iconCoords.size()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
            // Shifts the icon so its centre lands on the chart point, taking its start margin as
            // its resting left edge. Example: point x 120, margin 16 and width 40 give a shift of
            // 120 - 16 - 20 = 84. The sum needs an icon width that is fixed in pixels.
            holder.icon.setTranslationX(iconCoords.get(position).x - lp.getMarginStart() - lp.width / 2f);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView textDay;
        final ImageView icon;
        final TextView textTemp;

        DayHolder(View view) {
            super(view);
            textDay = view.findViewById(R.id.text_day);
            icon = view.findViewById(R.id.icon_weather);
            textTemp = view.findViewById(R.id.text_temperature);
        }
    }
}
