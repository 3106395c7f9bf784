/*
 * Tries the forms in order, and the first that parses wins: a JSON number or an all-digit string
 * as epoch milliseconds, then three ISO 8601 patterns read in UTC, then the US date-time format
 * with the styles given. A JSON null gives null; text no form reads throws JsonParseException with
 * the parse error as its cause.
 */
package com.evrerel.flagship.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the content's dates: epoch milliseconds, ISO 8601 (UTC), or text in the US date and time styles given.
 */
public class DateTimeDeserializer implements JsonDeserializer<Date> {

    /**
     * Tried in this order: with milliseconds and a literal Z, without milliseconds, then with an
     * offset such as +02:00.
     */
    private static final String[] ISO = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    /**
     * The DateFormat style constants for the last fallback, for example DateFormat.MEDIUM.
     */
    private final int dateStyle;
    private final int timeStyle;

    public DateTimeDeserializer(int dateStyle, int timeStyle) {
        this.dateStyle = dateStyle;
        this.timeStyle = timeStyle;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // A JSON object or array here throws rather than reading as null.
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return new Date(primitive.getAsLong());
        }
        String text = primitive.getAsString();
        // The whole string must be digits, so "1500" reads as 1500 ms after the epoch, while
        // "-1500" or "15.5" go on to the patterns.
        if (text.matches("\\d+")) {
            return new Date(Long.parseLong(text));
        }
        for (String pattern : ISO) {
            // A new format for each attempt, since SimpleDateFormat keeps parse state and this
            // deserializer may be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // next form
            }
        }
        try {
            // Only reached when no ISO pattern parsed; this format reads in the default time zone.
            return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new JsonParseException("Unreadable date: " + text, e);
        }
    }
}
