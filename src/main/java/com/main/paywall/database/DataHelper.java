package com.main.paywall.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.network.model.CommonUser;

/**
 * The paywall's store: the signed-in user and the subscription bought on this device, kept in the
 * "PaywallData" preferences.
 */
public final class DataHelper {

    private static final String PREFS = "PaywallData";
    private static final String KEY_USER = "user";
    private static final String KEY_SUBSCRIPTION = "subscription";
    private static final Gson GSON = new Gson();

    private static Context context;
    private static Subscription subscription;

    private DataHelper() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        readSubscriptionFromDB();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static User getLoggedInUser() {
        if (context == null) {
            return null;
        }
        String json = prefs().getString(KEY_USER, null);
        return json == null ? null : GSON.fromJson(json, User.class);
    }

    /**
     * Keeps the user as the signed-in one. A subscriber's access is "all_access", anyone else's
     * "registered".
     */
    public static void setPaywallUser(CommonUser user, String vendor) {
        User previous = getLoggedInUser();
        boolean linked = previous != null && previous.isLinked() && previous.getUuid() != null
                && previous.getUuid().equals(user.guid);
        User stored = new User(user.email, user.guid, user.guid2, user.displayName,
                user.isSubscriber ? "all_access" : "registered", parseTime(user.subscriptionExpireTime), vendor,
                user.subscriptionProvider, null, linked);
        prefs().edit().putString(KEY_USER, GSON.toJson(stored)).apply();
    }

    /** A time in epoch milliseconds as text; 0 when there is none. */
    private static long parseTime(String time) {
        try {
            return time == null || time.isEmpty() ? 0 : Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setUser(User user) {
        prefs().edit().putString(KEY_USER, GSON.toJson(user)).apply();
    }

    public static void cleanupUser() {
        prefs().edit().remove(KEY_USER).apply();
    }

    public static void saveSubscription(Subscription newSubscription) {
        prefs().edit().putString(KEY_SUBSCRIPTION, GSON.toJson(newSubscription)).apply();
        subscription = newSubscription;
    }

    public static void cleanupSubscriptionInDB() {
        prefs().edit().remove(KEY_SUBSCRIPTION).apply();
    }

    /**
     * Reloads the cached subscription from the store and returns it (null when there is none).
     */
    public static Subscription readSubscriptionFromDB() {
        String json = context == null ? null : prefs().getString(KEY_SUBSCRIPTION, null);
        subscription = json == null ? null : GSON.fromJson(json, Subscription.class);
        return subscription;
    }

    public static Subscription getCachedSubscription() {
        return subscription;
    }
}
