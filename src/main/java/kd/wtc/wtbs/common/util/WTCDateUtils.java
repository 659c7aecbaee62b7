/*
 * Builds year boundary dates in the default time zone.
 */
package kd.wtc.wtbs.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /** First day of the date's year, 00:00:00. */
    public static Date getBeginDayOfYear(Date date) {
        return dayOfYear(date, Calendar.JANUARY, 1, 0, 0, 0);
    }

    /** Last day of the date's year, 23:59:59. */
    public static Date getEndDayOfYear(Date date) {
        return dayOfYear(date, Calendar.DECEMBER, 31, 23, 59, 59);
    }

    private static Date dayOfYear(Date date, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Only the year of the given date is kept, so any day of a year maps to the same bounds.
        cal.set(cal.get(Calendar.YEAR), month, day, hour, minute, second);
        // Clearing milliseconds makes the bounds exact to the second, e.g. the end bound is
        // 23:59:59.000.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
