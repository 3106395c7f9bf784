/*
 * Static helpers with no state of their own beyond reading Consts.isDebug. They format times and
 * durations, build cache keys and query strings for URLs, check and trim strings, and compare
 * page-group lists position by position. They also show toasts and copy to the clipboard through
 * the platform services. Many methods answer a null argument early with null, an empty string or
 * the argument itself.
 */
package com.sollario.reader_sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the reader: dates, strings, URLs, toasts.
 */
public class PSUtils {

    private static final String LAST_MODIFIED_FORMAT = "yyyyMMddHHmmss";

    public static boolean isDebug() {
        return Consts.isDebug;
    }

    /**
     * A timestamp (ms) as the servers' last-modified value, in UTC.
     */
    public static String convertTimeStampToDate(long timestamp) {
        // A new SimpleDateFormat is made on every call because the class is not thread-safe.
        // Locale.ENGLISH keeps the digits ASCII whatever the device language is. For example, 0
        // gives "19700101000000".
        SimpleDateFormat format = new SimpleDateFormat(LAST_MODIFIED_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestamp));
    }

    public static void displayToast(final Context context, final String text) {
        displayToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void displayToast(final Context context, final String text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        // Toasts have to be shown from the main thread. On that thread the toast is shown at once;
        // from any other thread it is posted to the main looper and shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }

    public static int dpToPx(int dp) {
        // Uses the system resources' density rather than a context's. Example: at density 2.75, 10
        // dp is 27.5, which rounds to 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The cache key of a URL: the URL without its last-modified parameter, so that versions of one
     * file share a key.
     */
    public static String getCacheKey(String url) {
        if (url == null) return null;
        try {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical() && uri.getQueryParameter("lm") != null) {
                Uri.Builder builder = uri.buildUpon().clearQuery();
                for (String name : uri.getQueryParameterNames()) {
                    if ("lm".equals(name)) continue;
                    for (String value : uri.getQueryParameters(name)) builder.appendQueryParameter(name, value);
                }
                return builder.build().toString();
            }
        } catch (Throwable ignored) {
            // not a URL: the key is the text itself
        }
        // Also reached when parsing throws, so text that is not a URL is its own key.
        return url;
    }

    /**
     * The positions at which the new groups differ from the old ones, with the new group (null
     * where the new list is shorter).
     */
    public static Map<Integer, Object> getDifference(PageGroups oldGroups, PageGroups newGroups) {
        Map<Integer, Object> changes = new HashMap<>();
        int oldSize = oldGroups == null ? 0 : oldGroups.size();
        int newSize = newGroups == null ? 0 : newGroups.size();
        // Example: old [A, B, C] and new [A, X] give {1: X, 2: null}. Equality comes from
        // PageGroup.equals, so groups that are equal but not the same object count as unchanged.
        for (int i = 0; i < Math.max(oldSize, newSize); i++) {
            PageGroup oldGroup = i < oldSize ? oldGroups.get(i) : null;
            PageGroup newGroup = i < newSize ? newGroups.get(i) : null;
            if (!Objects.equals(oldGroup, newGroup)) changes.put(i, newGroup);
        }
        return changes;
    }

    public static String insertSeparator(String first, String second) {
        return (first == null ? "" : first) + "_" + (second == null ? "" : second);
    }

    public static boolean isValidString(String value) {
        // An empty string is invalid, and so is "null" in any letter case once it is trimmed. A
        // blank string like "  " still passes this check.
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value.trim());
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * The first words of a text, with an ellipsis when it was cut.
     */
    public static String makeShortDescription(String text, int words) {
        if (text == null) return null;
        // Example: ("  a b  c d ", 2) splits into [a, b, c, d] and gives "a b...". With words of 4
        // or more, the trimmed text is returned as it was, with its inner spacing kept.
        String[] parts = text.trim().split("\\s+");
        if (parts.length <= words) return text.trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words; i++) {
            if (i > 0) sb.append(' ');
            sb.append(parts[i]);
        }
        return sb.append("...").toString();
    }

    public static String stripImages(String html) {
        if (html == null) return null;
        // (?is) makes the match case-insensitive and lets it span lines, so every img tag is
        // removed whatever its attributes are.
        return html.replaceAll("(?is)<img[^>]*>", "");
    }

    /**
     * A string as it should be stored: null, "null" and blanks become "".
     */
    public static String verify(String value) {
        // The length check catches blank strings that isValidString lets through. A kept value is
        // returned untrimmed.
        return isValidString(value) && value.trim().length() > 0 ? value : "";
    }

    public static String appendQueryParamToUrl(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Parameters are appended after any existing query. A name that is already present is not
        // replaced, so it can end up in the query twice.
        for (Map.Entry<String, String> e : params.entrySet()) builder.appendQueryParameter(e.getKey(), e.getValue());
        return builder.build().toString();
    }

    public static void copyToClipboard(Context context, String label, String text) {
        if (context == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * Options to fetch a publication's edition list.
     */
    public static ContentOptions createDefaultPublicationContentOptions(String publicationId, boolean preferCache) {
        ContentOptions options = new ContentOptions();
        options.uniqueId = publicationId;
        // The cache strategy is chosen by these two string values.
        options.cacheStrategy = preferCache ? "prefer_cache" : "prefer_network";
        return options;
    }

    public static String millisToHMS(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Minutes and seconds wrap at 60, but hours do not wrap. Example: 90061000 ms is
        // "25:01:01".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
