package com.evtevia.wourld.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    private final AppPreferences prefs = AppPreferences.getInstance();

    @Test
    public void unitsConvertAndMissingStaysMissing() {
        assertEquals(86, UnitFormatter.convertTemperature(30));
        assertEquals(-999, UnitFormatter.convertTemperature(-999));
        for (String key : new String[]{"wind_speed_unit", "pressure_unit", "visibility_unit", "precipitation_unit"}) {
            prefs.putInt(key, 1);
        }
        assertEquals("9 mph", UnitFormatter.formatWindSpeed(15));
        assertEquals("29.88 inHg", UnitFormatter.formatPressure(1012));
        assertEquals("6.2 mi", UnitFormatter.formatVisibility(10));
        assertEquals("0.08 in", UnitFormatter.formatPrecipitation(2));
        prefs.putInt("wind_speed_unit", 2);
        prefs.putInt("pressure_unit", 2);
        assertEquals("4.2 m/s", UnitFormatter.formatWindSpeed(15));
        assertEquals("759 mmHg", UnitFormatter.formatPressure(1012));
    }

    @Test
    public void warningsAreOnWhileAnyOneIs() {
        for (String key : new String[]{"enable_umbrella", "enable_coat", "enable_low_temp"}) {
            prefs.putBoolean(key, false);
        }
        assertTrue(AppUtils.isWarningEnabled());
        prefs.putBoolean("enable_high_temp", false);
        assertFalse(AppUtils.isWarningEnabled());
    }

    @Test
    public void checkedToggleHidesItsOwnAndTheLeftSeparator() {
        ToggleSwitch toggle = new ToggleSwitch(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.entries, "@array/time_repeats").build());
        toggle.setCheckedTogglePosition(2);
        assertEquals("1000", separators(toggle));
        toggle.getChildAt(0).performClick();
        assertEquals(0, toggle.getCheckedTogglePosition());
        assertEquals("0110", separators(toggle));
    }

    /** 1 where the separator shows. */
    private static String separators(ToggleSwitch toggle) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < toggle.getChildCount(); i++) {
            s.append(new ToggleItem(toggle.getChildAt(i)).getSeparator().getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return s.toString();
    }
}
