/*
 * Binds one HourlyWeather per cell of the short hourly strip, showing the time in the chosen zone,
 * an icon and the temperature with a degree sign. The zone starts as the device's and is replaced
 * by setTimeZone. The list is held by reference, so the count and contents follow the caller's
 * list.
 */
package com.evtevia.wourld.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.weatherlib.models.HourlyWeather;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.utils.UnitFormatter;
import com.speedox.wourld.weatherapp.R;

import java.util.List;
import java.util.TimeZone;

import weather.lib.core.utils.WeatherUtils;

/** The next-hours row: hour in the location's zone, icon and temperature. */
public class HourlyShortAdapter extends RecyclerView.Adapter<HourlyShortAdapter.HourHolder> {
    private final Context context;
    private final List<HourlyWeather> hours;
    /**
     * Read at bind time, so a new zone shows only on rows bound after setTimeZone.
     */
    private String timeZone = TimeZone.getDefault().getID();

    public HourlyShortAdapter(Context context, List<HourlyWeather> hours) {
        this.context = context;
        this.hours = hours;
    }

    /**
     * Does not notify the adapter; call it before the list is shown, or refresh the list
     * afterwards.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @NonNull
    @Override
    public HourHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HourHolder(LayoutInflater.from(context).inflate(R.layout.item_hourly_short, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HourHolder holder, int position) {
        HourlyWeather hour = hours.get(position);
        // Unlike the details list, the pattern has no weekday prefix.
        holder.textTime.setText(WeatherUtils.formatTime(timeZone, hour.epochDateTime, AppUtils.getTimePattern()));
        holder.icon.setImageResource(WeatherUtils.getIconResource(context, hour.icon, false));
        // UnitFormatter turns the temperature into text; only the degree sign is added here.
        holder.textTemp.setText(UnitFormatter.formatTemperature(hour.temperature) + "°");
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    static class HourHolder extends RecyclerView.ViewHolder {
        final TextView textTime;
        final ImageView icon;
        final TextView textTemp;

        HourHolder(View view) {
            super(view);
            textTime = view.findViewById(R.id.text_time);
            icon = view.findViewById(R.id.icon_weather);
            textTemp = view.findViewById(R.id.text_temperature);
        }
    }
}
