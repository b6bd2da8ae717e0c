/*
 * A single-choice switch built on BaseToggleSwitch. Selecting a position unchecks every toggle,
 * checks the chosen one, hides the separators beside it and stores the index that isChecked
 * reports. Taps and reset both go through setCheckedTogglePosition, which always fires the change
 * callback; selectPosition lets callers skip it.
 */
package com.evtevia.wourld.ui.views.toggleswitch;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {

    private int checkedPosition;

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the separators at position and position-1, the two that border the chosen item, and
     * shows all others. The loop stops before the last child, so that child's separator is never
     * changed. With three items and position 1, i=0 and i=1 are both hidden; with position 0, i=0
     * is hidden and i=1 is shown.
     */
    private void setSeparatorVisibility(int position) {
        for (int i = 0; i < getToggleSwitchesContainer().getChildCount() - 1; i++) {
            ToggleItem item = new ToggleItem(getToggleSwitchesContainer().getChildAt(i));
            if (i == position || i == (position - 1)) {
                item.hide();
            } else {
                item.show();
            }
        }
    }

    public void selectPosition(int position, boolean doCallback) {
        uncheckAllToggles();
        checkToggle(position);

        setSeparatorVisibility(position);

        checkedPosition = position;

        if (doCallback) notifyToggleChanged(position);
    }

    @Override
    protected boolean isChecked(int position) {
        return checkedPosition == position;
    }

    @Override
    protected void reset() {
        // After the base reset, the first item is reselected, and listeners are notified of it.
        super.reset();
        setCheckedTogglePosition(0);
    }

    @Override
    protected void onPositionSelected(int position) {
        setCheckedTogglePosition(position);
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    public void setCheckedTogglePosition(int checkedPosition) {
        selectPosition(checkedPosition, true);
    }
}
