// Stand-in for the push SDK's push manager (see UAirship): the push and notification switches and the tags, kept in
// shared preferences, and the notification factory.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    private final SharedPreferences prefs;
    private NotificationFactory notificationFactory;

    public PushManager(Context context) {
        prefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    /** This install's channel id, made once and kept. */
    public String getChannelId() {
        String id = prefs.getString("channel_id", null);
        if (id == null) {
            // The SDK gets the channel id from its server and returns null until registration is
            // done; this stub makes a random one on the first call.
            id = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("channel_id", id).apply();
        }
        return id;
    }

    public Set<String> getTags() {
        return new HashSet<>(prefs.getStringSet("tags", new HashSet<String>()));
    }

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    public void setTags(Set<String> tags) {
        prefs.edit().putStringSet("tags", new HashSet<>(tags)).apply();
    }

    public boolean isPushEnabled() {
        return prefs.getBoolean("push_enabled", false);
    }

    public void setPushEnabled(boolean enabled) {
        prefs.edit().putBoolean("push_enabled", enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return prefs.getBoolean("user_notifications_enabled", false);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean("user_notifications_enabled", enabled).apply();
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }
}
