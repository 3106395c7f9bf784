/*
 * Stand-in (part onesignal) for the OneSignal push SDK 3.x (its served builds sit on the old support library, and
 * push needs OneSignal's servers, which can't be had). Tags and the subscription switch are kept on the device
 * (the "OneSignal" preferences of the context given to startInit) and subscription observers are told of a change;
 * no server ever hands out a player id, so the user id stays null.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences prefs;
    private static final List<OSSubscriptionObserver> OBSERVERS = new ArrayList<>();

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    private static JSONObject tags() {
        try {
            return new JSONObject(prefs.getString("tags", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void sendTag(String key, String value) {
        try {
            prefs.edit().putString("tags", tags().put(key, value).toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    public static void deleteTag(String key) {
        JSONObject tags = tags();
        tags.remove(key);
        prefs.edit().putString("tags", tags.toString()).apply();
    }

    /** Answers null when no tag is kept. */
    public static void getTags(GetTagsHandler handler) {
        JSONObject tags = tags();
        handler.tagsAvailable(tags.length() == 0 ? null : tags);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        OBSERVERS.add(observer);
    }

    public static void setSubscription(boolean enable) {
        OSSubscriptionState from = getPermissionSubscriptionState().getSubscriptionStatus();
        prefs.edit().putBoolean("subscribed", enable).apply();
        if (from.subscribed != enable) {
            OSSubscriptionStateChanges changes =
                    new OSSubscriptionStateChanges(from, getPermissionSubscriptionState().getSubscriptionStatus());
            for (OSSubscriptionObserver observer : new ArrayList<>(OBSERVERS)) {
                observer.onOSSubscriptionChanged(changes);
            }
        }
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(null, prefs.getBoolean("subscribed", true)));
    }
}
