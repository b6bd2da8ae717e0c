/*
 * Builds a horizontal row of tappable items from the android:entries labels and keeps each item's
 * look in one of two color states. A tap reads the index stored as the item view's tag and hands
 * it to the subclass through onPositionSelected. The subclass keeps its own checked state,
 * repaints with uncheckAllToggles and checkToggle, and then calls notifyToggleChanged so the
 * listener hears the new state.
 */
package com.evtevia.wourld.ui.views.toggleswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of ToggleItems, one per label of android:entries. A tap calls onPositionSelected; the
 * subclass decides what is checked and calls notifyToggleChanged.
 */
public abstract class BaseToggleSwitch extends LinearLayout implements View.OnClickListener {
    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    /**
     * One blue is used both ways: as the background of a checked item and as the text color of an
     * unchecked one.
     */
    private static final int CHECKED_COLOR = Color.parseColor("#1976D2");
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        CharSequence[] labels = null;
        if (attrs != null) {
            // A one-attribute array, so the entries come back at index 0; without android:entries
            // the labels stay null and the row gets no items.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            labels = a.getTextArray(0);
            a.recycle();
        }
        for (int i = 0; labels != null && i < labels.length; i++) {
            ToggleItem item = new ToggleItem(context);
            item.getTextView().setText(labels[i]);
            // The index as tag is what onClick casts back to Integer, so every clickable child
            // must carry one.
            item.getView().setTag(i);
            item.getView().setOnClickListener(this);
            // Only the last item gets hide() called on it.
            if (i == labels.length - 1) item.hide();
            addView(item.getView());
        }
        // Every item starts in the unchecked colors.
        uncheckAllToggles();
    }

    protected ViewGroup getToggleSwitchesContainer() {
        return this;
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    public void setTogglePadding(int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            new ToggleItem(getChildAt(i)).getTextView().setPadding(left, top, right, bottom);
        }
    }

    private void setChecked(int position, boolean checked) {
        // No bounds check here; checkToggle guards the index before calling.
        ToggleItem item = new ToggleItem(getChildAt(position));
        // Checked swaps the colors: blue background with white text, against a transparent
        // background with blue text.
        item.getView().setBackgroundColor(checked ? CHECKED_COLOR : Color.TRANSPARENT);
        item.getTextView().setTextColor(checked ? Color.WHITE : CHECKED_COLOR);
    }

    protected void uncheckAllToggles() {
        for (int i = 0; i < getChildCount(); i++) {
            setChecked(i, false);
        }
    }

    protected void checkToggle(int position) {
        if (position >= 0 && position < getChildCount()) setChecked(position, true);
    }

    protected void notifyToggleChanged(int position) {
        // The state reported comes from the subclass's isChecked, so the subclass must update it
        // before calling; with no listener set nothing happens.
        if (listener != null) listener.onToggleSwitchChangeListener(position, isChecked(position));
    }

    protected abstract boolean isChecked(int position);

    protected void reset() {
        uncheckAllToggles();
    }

    protected abstract void onPositionSelected(int position);

    @Override
    public void onClick(View v) {
        onPositionSelected((Integer) v.getTag());
    }
}
