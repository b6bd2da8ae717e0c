/*
 * Binds one HourlyWeather per row of the hourly details list, showing the time, icon, temperature,
 * weather text and rain probability. Every time is formatted in the zone id given to the
 * constructor. The list passed in is read directly for each bind and count, so changes to it
 * appear after the caller notifies the adapter.
 */
package com.evtevia.wourld.ui.adapters;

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
import weather.lib.core.utils.WeatherUtils;
import com.speedox.wourld.weatherapp.R;

import java.util.List;

/**
 * One row per hour: the hour in the location's time zone, icon, temperature, text and rain
 * probability.
 */
public class HourlyDetailsAdapter extends RecyclerView.Adapter<HourlyDetailsAdapter.HourViewHolder> {
    private Context context;
    private List<HourlyWeather> hourlyList;
    private String timeZoneId;

    /**
     * The zone id is fixed for the adapter's life and is used by every row.
     */
    public HourlyDetailsAdapter(Context context, List<HourlyWeather> hourlyList, String timeZoneId) {
        this.context = context;
        this.hourlyList = hourlyList;
        this.timeZoneId = timeZoneId;
    }

    @NonNull
    @Override
    public HourViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HourViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HourViewHolder holder, int position) {
        HourlyWeather item = hourlyList.get(position);
        // The pattern is a short weekday, a space and then AppUtils' time pattern, so each row
        // shows its day as well as its hour.
        holder.textTime.setText(WeatherUtils.formatTime(timeZoneId, item.epochDateTime,
                "EEE " + AppUtils.getTimePattern()));
        holder.iconWeather.setImageResource(WeatherUtils.getIconResource(context, item.icon, false));
        // The suffix is the _do string resource, taken from the adapter's context.
        holder.textTemperature.setText(UnitFormatter.formatTemperature(item.temperature) + context.getString(R.string._do));
        holder.textWeather.setText(item.weatherText);
        // The probability is shown as stored, followed by a percent sign; no scaling or rounding
        // happens here.
        holder.textRainProbability.setText(item.rainProbability + "%");
    }

    @Override
    public int getItemCount() {
        return hourlyList.size();
    }

    /**
     * The views are looked up once per holder, so binding only sets values.
     */
    class HourViewHolder extends RecyclerView.ViewHolder {
        TextView textTime;
        ImageView iconWeather;
        TextView textTemperature;
        TextView textWeather;
        TextView textRainProbability;

        HourViewHolder(View itemView) {
            super(itemView);
            textTime = itemView.findViewById(R.id.text_time);
            iconWeather = itemView.findViewById(R.id.icon_weather);
            textTemperature = itemView.findViewById(R.id.text_temperature);
            textWeather = itemView.findViewById(R.id.text_weather);
            textRainProbability = itemView.findViewById(R.id.text_rain_probability);
        }
    }
}
