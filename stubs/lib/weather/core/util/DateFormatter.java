// Stand-in for the weather library's time helper (lib.weather.core.util, not served).
package lib.weather.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /** The models' timeZone is already a zone id; null gives the device zone. */
    public static String toTimeZoneId(String timeZone) {
        return timeZone != null ? timeZone : TimeZone.getDefault().getID();
    }

    /** The present time in zone tzId (null: the device zone). */
    public static String format(String tzId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(toTimeZoneId(tzId)));
        return format.format(new Date());
    }
}
