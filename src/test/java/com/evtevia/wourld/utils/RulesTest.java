/*
 * Checks two small rules under Robolectric: temperature conversion returns -999 unchanged, and a
 * ToggleSwitch hides separators next to its checked item. The toggle test reads separator
 * visibility as a digit string before and after a click.
 */
package com.evtevia.wourld.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evtevia.wourld.ui.views.toggleswitch.ToggleItem;
import com.evtevia.wourld.ui.views.toggleswitch.ToggleSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void missingTemperatureStaysMissing() {
        assertEquals(-999, UnitFormatter.convertTemperature(-999));
    }

    @Test
    public void checkedToggleHidesItsOwnAndTheLeftSeparator() {
        // Items come from the time_repeats array through the entries attribute; the expected
        // strings show four children.
        ToggleSwitch toggle = new ToggleSwitch(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.entries, "@array/time_repeats").build());
        toggle.setCheckedTogglePosition(2);
        // With item 2 checked, items 1 and 2 hide their separators; the last item's separator is
        // hidden in both expected strings.
        assertEquals("1000", separators(toggle));
        // A click on the first child must move the check from 2 to 0.
        toggle.getChildAt(0).performClick();
        assertEquals(0, toggle.getCheckedTogglePosition());
        assertEquals("0110", separators(toggle));
    }

    /** 1 where the separator shows. */
    private static String separators(ToggleSwitch toggle) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < toggle.getChildCount(); i++) {
            // ToggleItem wraps a child view to reach its separator view.
            s.append(new ToggleItem(toggle.getChildAt(i)).getSeparator().getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return s.toString();
    }
}
