package com.evrerel.flagship.features.pagebuilder;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The time since a signature's timestamp, in the words of the bylines ("5 min ago", "2 hours ago"). */
final class SignatureTime {

    private SignatureTime() {
    }

    /** The time from the timestamp (epoch milliseconds or ISO 8601 UTC) to now, or null without a timestamp. */
    static String ago(String timestamp, long now) {
        Long time = parse(timestamp);
        if (time == null) {
            return null;
        }
        long minutes = Math.max(0, (now - time) / DateUtils.MINUTE_IN_MILLIS);
        if (minutes < 1) {
            return "Just now";
        }
        if (minutes < 60) {
            return minutes + " min ago";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        }
        long days = hours / 24;
        return days == 1 ? "1 day ago" : days + " days ago";
    }

    private static Long parse(String timestamp) {
        if (timestamp == null || timestamp.trim().isEmpty()) {
            return null;
        }
        String value = timestamp.trim();
        if (value.matches("\\d+")) {
            return Long.parseLong(value);
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = format.parse(value);
                return date.getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }
}
