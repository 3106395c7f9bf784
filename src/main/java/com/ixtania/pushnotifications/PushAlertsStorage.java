/*
 * Persists notification records in the "PUSH_PREFS" SharedPreferences as a string set, one JSON
 * string per record, next to an alerts-enabled flag and a player id. Every read parses the whole
 * set. Every write replaces the whole set, by reading, changing and storing it back. Delete and
 * update match records by notifId, while the set itself only merges byte-identical JSON. Adding a
 * record also publishes the full stored list, converted to NotificationModel, through
 * NotificationsUtils.
 */
package com.ixtania.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.lorvalor.urbanairship.UrbanAlertsStorage;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.content.notifications.NotificationModel;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.evrerel.flagship.features.notification.NotificationsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushAlertsStorage implements AlertDataStore {

    private static final String LOG_TAG = PushAlertsStorage.class.getName();

    private static final String PUSH_PREFS = "PUSH_PREFS";
    private static final String KEY_NOTIFICATIONS = "KEY_NOTIFICATIONS";
    private static final String KEY_ALERTS_ENABLED = "KEY_ALERTS_ENABLED";
    private static final String PLAYER_ID = "PLAYER_ID";

    /**
     * serializeNulls keeps null fields in the JSON tree; Gson's default would drop them, leaving
     * nothing for replaceNulls to rewrite.
     */
    private final Gson gson;
    private final Context context;
    private final SimpleDateFormat dateFormat;

    public PushAlertsStorage(final Context context, final SimpleDateFormat dateFormat) {
        // A clone is kept, with the caller's locale and time zone, so this instance never shares a
        // formatter with the caller.
        this.dateFormat = (SimpleDateFormat) dateFormat.clone();
        // Holding the application context keeps this long-lived store from retaining a
        // shorter-lived context passed in.
        this.context = context.getApplicationContext();

        gson = new GsonBuilder().serializeNulls().create();
    }

    /**
     * Linear scan comparing notifIds; returns the index of the first match, or -1 when none
     * matches.
     */
    private int find(List<NotificationData> list, NotificationData object) {
        int index = -1;

        for (int i = 0; i < list.size(); i++) {
            final NotificationData o = list.get(i);
            if (o.getNotifId().equals(object.getNotifId())) {
                index = i;
                break;
            }
        }

        return index;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns a mutable copy, because the set handed back by getStringSet must not be modified in
     * place. A missing key yields an empty set.
     */
    private Set<String> getTopicsSet() {
        final SharedPreferences prefs = getPrefs();
        final Set<String> emptySet = new HashSet<>();
        final Set<String> stringSet = prefs.getStringSet(KEY_NOTIFICATIONS, emptySet);
        return new HashSet<>(stringSet);
    }

    /**
     * Records that serialize to identical JSON collapse into one entry.
     */
    private Set<String> listToSet(List<NotificationData> notificationDataList) {
        final Set<String> stringSet = new HashSet<>(notificationDataList.size());
        for (NotificationData data : notificationDataList) {
            stringSet.add(serialize(data));
        }
        return stringSet;
    }

    /**
     * Any failure while parsing gives null, and getAll drops that entry.
     */
    private NotificationData parseData(String topic) {
        try {
            return gson.fromJson(topic, NotificationData.class);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Each null value becomes "". For example, {"kicker":null} is stored as {"kicker":""}.
     */
    private String serialize(NotificationData data) {
        final JsonElement tree = gson.toJsonTree(data);
        UrbanAlertsStorage.replaceNulls(tree);
        return gson.toJson(tree);
    }

    private void storeTopics(Set<String> stringSet) {
        // Copies before storing, so the stored set is never the caller's object, such as the
        // immutable empty set from clearAll. apply() updates the in-memory preferences at once and
        // writes to disk later.
        stringSet = new HashSet<>(stringSet);
        getPrefs().edit().putStringSet(KEY_NOTIFICATIONS, stringSet).apply();
    }

    @Override
    public void addData(NotificationData data) {
        // A record with the same notifId but different fields is added as a separate entry, not
        // merged.
        final Set<String> stringSet = getTopicsSet();
        stringSet.add(serialize(data));
        storeTopics(stringSet);

        List<NotificationModel> list = new ArrayList<NotificationModel>();
        // The re-read sees the new entry because apply() has already updated the in-memory
        // preferences.
        List<NotificationData> storedNotifications = getAll();
        for (int i = 0; i < storedNotifications.size(); i++) {
            // Each timestamp goes through strToDate, so an unparsable one shows as the current
            // time.
            list.add(new NotificationModel(storedNotifications.get(i).getKicker(), strToDate(storedNotifications.get(i).getTimestamp()), storedNotifications.get(i).getStoryUrl(), storedNotifications.get(i), storedNotifications.get(i).getImageUrl()));
        }
        // The full stored list is published on every add, not just the new record, in HashSet
        // iteration order rather than time order.
        NotificationsUtils.notificationRecivedListener.postValue(list);

    }

    @Override
    public void clearAll() {
        // Only the notification set is cleared; the alerts flag and the player id remain.
        final Set<String> emptySet = Collections.emptySet();
        storeTopics(emptySet);
    }

    @Override
    public void deleteData(NotificationData data) {
        final List<NotificationData> all = getAll();
        final int index = find(all, data);

        if (index >= 0) {
            all.remove(index);
        }

        // The set is rewritten even when nothing matched. Entries that failed to parse in getAll
        // are not written back, so they are removed too.
        storeTopics(listToSet(all));
    }

    @Override
    public List<NotificationData> getAll() {
        final List<NotificationData> notificationDataList = new ArrayList<>();
        // The result follows HashSet order, so callers get no time or insertion ordering.
        final Set<String> topics = getTopicsSet();
        for (String topic : topics) {
            final NotificationData data = parseData(topic);
            if (data != null) {
                notificationDataList.add(data);
            }
        }
        return notificationDataList;
    }

    public String getPlayerId() {
        // When no player id is stored, the key string itself is returned as the default.
        return getPrefs().getString(PLAYER_ID, PLAYER_ID);
    }

    @Override
    public boolean isAlertEnabled() {
        return getPrefs().getBoolean(KEY_ALERTS_ENABLED, false);
    }

    @Override
    public boolean isPrimary() {
        return true;
    }

    @Override
    public void setAlertEnabled(boolean enabled) {
        getPrefs().edit().putBoolean(KEY_ALERTS_ENABLED, enabled).apply();
    }

    @Override
    public void setPlayerId(String playerId) {
        getPrefs().edit().putString(PLAYER_ID, playerId).apply();
    }

    @Override
    public Date strToDate(String dateString) {
        try {
            // Parses with this instance's cloned formatter. On failure it logs a warning and
            // returns the current time instead of throwing.
            return this.dateFormat.parse(dateString);
        } catch (ParseException e) {
            Log.w(LOG_TAG, Log.getStackTraceString(e));
            return new Date();
        }
    }

    @Override
    public void updateData(Map<String, NotificationData> updates) {

        // Rebuilds the set from parsed records. A record whose notifId is a key in updates is
        // replaced by the mapped value. A key with no matching stored record adds nothing, and
        // unparsable entries are dropped.
        final Set<String> result = new HashSet<>();
        final Set<String> keys = updates.keySet();
        for (final NotificationData data : getAll()) {
            final String notifId = data.getNotifId();
            if (keys.contains(notifId)) {
                final NotificationData newData = updates.get(notifId);
                result.add(serialize(newData));
            } else {
                result.add(serialize(data));
            }
        }

        storeTopics(result);

    }
}
