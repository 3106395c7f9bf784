package com.sollario.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateManipUtils {

    /**
     * The full name of the calendar's day of the week, in the device's language.
     */
    public static String getDayOfWeek(Calendar calendar) {
        if (calendar == null) return null;
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }
}
