/*
 * Converts between timestamps and text. SimpleDateFormat is not thread-safe, so the shared report
 * formatter is locked while it formats. The two UTC formats get their zone once, in the static
 * block, before any method can run.
 */
package com.cyvarix.next.util;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtilities {

    private static final DateFormat sDateTimeFormat = new SimpleDateFormat("MMMM d, yyyy - h:mm a z", Locale.US);
    private static final DateFormat sDateTimeFormat2 = new SimpleDateFormat("MMMM d, yyyy - h:mm a", Locale.US);
    private static final DateFormat sDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    private static final DateFormat sUtcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * This format is set to UTC in the static block, like sUtcDateFormat.
     */
    private static final DateFormat sUtcDateFormatReport = new SimpleDateFormat("MM-dd-yyyy' 'HH:mm", Locale.US);

    static {
        sUtcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        sUtcDateFormatReport.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    

    public static String getReportingDateInUTCFromTimestamp(long timestamp) {
        Date currentTime = new Date(timestamp);
        // The output is month-day-year with 24-hour time in UTC, whatever the device's time zone.
        synchronized(sUtcDateFormatReport) {
            return sUtcDateFormatReport.format(currentTime);
        }
    }

    /**
     * Return the timestamp for this ISO8601 string. If the date cannot be parsed then 0 is returned.
     * @param	theISO8601String ISO8601 string.
     * @return	The timestamp or 0.
     */
    public static long getTimestampFromISO8601String(String theISO8601String) throws TimeFormatException {
        long timestamp = 0;
        try {
            // Null or empty input skips parsing and returns 0.
            if (!TextUtils.isEmpty(theISO8601String)) {
                Time time = new Time();
                time.parse3339(theISO8601String);
                // normalize(false) returns milliseconds since the epoch. Any parse failure,
                // including TimeFormatException, is caught below, so callers never see it thrown
                // and get 0 instead.
                timestamp = time.normalize(false);
            }
        } catch (Exception e) {
        }

        return timestamp;
    }
}
