/*
 * Shows the fixed wallpaper drawables as a grid of images and tracks one selected position, which
 * is marked by a background colour. The selection starts from the stored preference and changes on
 * each tap. getSelectedWallpaper returns it for the caller to store, since the adapter never
 * writes it.
 */
package com.evtevia.wourld.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evtevia.wourld.utils.AppPreferences;
import com.speedox.wourld.weatherapp.R;

/**
 * The 12 built-in wallpapers; a tap selects one. The selection starts at the stored
 * wallpaper_number (-1 none, -2 custom image), so Done without a tap keeps the current choice.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {
    /**
     * The array index is the wallpaper number and doubles as the selected position.
     */
    private static final int[] WALLPAPERS = {R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2,
            R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6,
            R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10,
            R.drawable.wallpaper11};

    private final Context context;
    private int selected;

    public WallpaperAdapter(Context context) {
        this.context = context;
        // A stored -1 or -2 matches no position, so no tile is highlighted until the user taps
        // one.
        selected = AppPreferences.getInstance().getInt("wallpaper_number", -1);
    }

    public int getSelectedWallpaper() {
        return selected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.image.setImageResource(WALLPAPERS[position]);
        // Set back to transparent for every other position, because a recycled holder may still
        // carry the old highlight.
        holder.itemView.setBackgroundColor(position == selected
                ? ContextCompat.getColor(context, R.color.wallpaper_selected) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return WALLPAPERS.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_wallpaper);
            itemView.setOnClickListener(v -> {
                // Redrawing every row clears the previous highlight without needing its position.
                selected = getAdapterPosition();
                notifyDataSetChanged();
            });
        }
    }
}
