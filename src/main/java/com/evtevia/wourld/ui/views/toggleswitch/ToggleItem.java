/*
 * Wraps one inflated toggle-switch item view and gives access to its label text view and its
 * separator. hide and show change only the separator, and they use INVISIBLE, so the separator
 * keeps its space in the layout while hidden.
 */
package com.evtevia.wourld.ui.views.toggleswitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.speedox.wourld.weatherapp.R;

public class ToggleItem {
    private View view;
    private TextView textView;
    private View separator;

    public ToggleItem(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.item_widget_toggle_switch, null));
    }

    /**
     * Looks up both children once. The given view must contain the text_view and separator ids;
     * otherwise the getters return null and hide or show would fail.
     */
    public ToggleItem(View view) {
        this.view = view;

        textView = view.findViewById(R.id.text_view);
        separator = view.findViewById(R.id.separator);
    }

    public View getSeparator() {
        return separator;
    }

    public TextView getTextView() {
        return textView;
    }

    public View getView() {
        return view;
    }

    public void hide() {
        getSeparator().setVisibility(View.INVISIBLE);
    }

    public void show() {
        getSeparator().setVisibility(View.VISIBLE);
    }

}
