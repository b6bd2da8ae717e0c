// Stand-in for the weather library's time helper (weather.client.core.util, not served).
package weather.client.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /** epochSeconds formatted in zone tzId (null: the device zone). */
    public static String format(String tzId, long epochSeconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(tzId != null ? TimeZone.getTimeZone(tzId) : TimeZone.getDefault());
        return format.format(new Date(epochSeconds * 1000L));
    }
}
