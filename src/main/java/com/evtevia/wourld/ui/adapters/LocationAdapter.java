/*
 * Lists saved locations by address, each row with a delete button that the constructor flag can
 * hide for the whole list. Clicks on a row and on its button go to the single Listener with the
 * binding adapter position, and the caller maps that back into its own list.
 */
package com.evtevia.wourld.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.weatherlib.models.LocationModel;
import com.speedox.wourld.weatherapp.R;

import java.util.List;

/**
 * One row per saved location: its address and a delete button. Positions sent to the listener
 * are the rows' adapter positions (0-based).
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private List<LocationModel> locations;
    private Listener listener;
    private boolean hideDelete;

    /**
     * hideDelete applies to every row and cannot change after construction.
     */
    public LocationAdapter(List<LocationModel> locations, Listener listener, boolean hideDelete) {
        this.locations = locations;
        this.listener = listener;
        this.hideDelete = hideDelete;
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        holder.textAddress.setText(locations.get(position).address);
        // Set on every bind because holders are recycled.
        holder.btnDelete.setVisibility(hideDelete ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView textAddress;
        View btnDelete;

        LocationViewHolder(View itemView) {
            super(itemView);
            textAddress = itemView.findViewById(R.id.text_address);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            // Listeners are set once per holder and read the position at click time, so a moved or
            // recycled row reports its current place. The listener must not be null, since it is
            // called without a check.
            itemView.setOnClickListener(v -> listener.onLocationClick(getBindingAdapterPosition()));
            btnDelete.setOnClickListener(v -> listener.onDeleteClick(getBindingAdapterPosition()));
        }
    }

    /**
     * Both calls receive a position in the list the adapter was built with.
     */
    public interface Listener {
        void onLocationClick(int position);

        void onDeleteClick(int position);
    }
}
