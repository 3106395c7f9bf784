package com.main.paywall.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The article meter's state: the articles read in the current period (each counted once) and the
 * limit of the period, in the "PaywallMeter" preferences.
 */
public final class Preferences {

    private static final String PREFS = "PaywallMeter";
    private static final String KEY_READ_ARTICLES = "readArticles";
    private static final String KEY_PERIOD_START = "periodStart";

    private static Context context;
    private static int maxArticleLimit;
    private static long periodMillis = TimeUnit.DAYS.toMillis(30);

    private Preferences() {
    }

    /**
     * Sets the meter up: the number of articles a period lets through and the period's length.
     */
    public static void init(Context appContext, int maxArticles, int periodDays) {
        context = appContext.getApplicationContext();
        maxArticleLimit = maxArticles;
        periodMillis = TimeUnit.DAYS.toMillis(periodDays > 0 ? periodDays : 30);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The articles read in the current period; a period that has ended starts a new, empty one.
     */
    private static Set<String> readArticles(long now) {
        SharedPreferences prefs = prefs();
        long start = prefs.getLong(KEY_PERIOD_START, -1);
        if (start < 0 || now - start >= periodMillis) {
            prefs.edit().putLong(KEY_PERIOD_START, now).putStringSet(KEY_READ_ARTICLES, new HashSet<String>()).apply();
            return new HashSet<>();
        }
        return new HashSet<>(prefs.getStringSet(KEY_READ_ARTICLES, new HashSet<String>()));
    }

    public static int getCurrentArticleCount() {
        return context == null ? 0 : readArticles(System.currentTimeMillis()).size();
    }

    public static int getMaxArticleLimit() {
        return maxArticleLimit;
    }

    /**
     * Counts the article as read unless the limit is reached. Returns false only when the article
     * is new to this period and the period's limit is already used up.
     */
    public static boolean countArticle(String contentUrl) {
        Set<String> read = readArticles(System.currentTimeMillis());
        if (read.contains(contentUrl)) {
            return true;
        }
        if (read.size() >= maxArticleLimit) {
            return false;
        }
        read.add(contentUrl);
        prefs().edit().putStringSet(KEY_READ_ARTICLES, read).apply();
        return true;
    }
}
