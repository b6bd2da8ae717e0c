// Stand-in for the weather library's time helper (weather.client.core.util, not served).
package weather.client.core.util;

import weather.lib.core.utils.WeatherUtils;

public class DateFormatter {

    /** epochSeconds formatted in zone tzId (null: the device zone). */
    public static String format(String tzId, long epochSeconds, String pattern) {
        return WeatherUtils.formatTime(tzId, epochSeconds, pattern);
    }
}
