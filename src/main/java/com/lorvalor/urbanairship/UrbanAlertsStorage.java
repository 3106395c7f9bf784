/*
 * Stores notification records and alert settings in the SharedPreferences file "URBAN_PREFS". Each
 * NotificationData is turned into Gson JSON with nulls replaced by "", and kept as one string in a
 * string set under KEY_NOTIFICATIONS. Every change reads that set as a copy, edits it and writes a
 * new set with apply(). As a result, records come back in no particular order, and two records
 * that serialize identically collapse into one. deleteData and updateData find records by
 * getNotifId().
 */
package com.lorvalor.urbanairship;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.AlertDataStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrbanAlertsStorage implements AlertDataStore {
    private static final String LOG_TAG = "com.lorvalor.urbanairship.UrbanAlertsStorage";

    private final SimpleDateFormat dateFormat;
    private final Context context;
    private final Gson gson;

    public UrbanAlertsStorage(Context context, SimpleDateFormat dateFormat) {
        // SimpleDateFormat is not thread-safe, so a private copy with the same pattern, zone and
        // locale is kept.
        this.dateFormat = (SimpleDateFormat) dateFormat.clone();
        // Holding the application context keeps the store from retaining whatever shorter-lived
        // context was passed in.
        this.context = context.getApplicationContext();
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Without serializeNulls, null fields would be left out of the tree, and replaceNulls
        // would have nothing to turn into "".
        gsonBuilder.serializeNulls();
        gson = gsonBuilder.create();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("URBAN_PREFS", Context.MODE_PRIVATE);
    }

    private Set<String> getTopicsSet() {
        final Set<String> stringSet = getPrefs().getStringSet(
                "KEY_NOTIFICATIONS", new HashSet<>());
        // A copy is returned because the set that SharedPreferences returns must not be modified.
        return new HashSet<>(stringSet);
    }

    private NotificationData parseData(String json) {
        try {
            // Entries that fail to parse come back as null, and getAll skips them.
            return gson.fromJson(json, NotificationData.class);
        } catch (Throwable e) {
            return null;
        }
    }

    private String serialize(NotificationData data) {
        // Only null values are replaced, not "null" inside text
        final JsonElement tree = gson.toJsonTree(data);
        replaceNulls(tree);
        return gson.toJson(tree);
    }

    /** Turns every null value in the tree into "", as the alert stores keep them. */
    public static void replaceNulls(JsonElement element) {
        // Only object members are replaced, not array items: {"a":null,"b":[null,{"c":null}]}
        // becomes {"a":"","b":[null,{"c":""}]}.
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonNull()) {
                    entry.setValue(new JsonPrimitive(""));
                } else {
                    replaceNulls(entry.getValue());
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                replaceNulls(item);
            }
        }
    }

    private void storeTopics(Set<String> set) {
        // The set is copied again because a set handed to putStringSet must not be changed
        // afterwards.
        final HashSet<String> localSet = new HashSet<>(set);
        getPrefs()
                .edit()
                .putStringSet("KEY_NOTIFICATIONS", localSet)
                .apply();
    }

    @Override
    public final void addData(NotificationData data) {
        final Set<String> localSet = getTopicsSet();
        // Re-adding an identical record changes nothing, while a record with the same notifId but
        // other field values becomes a second entry.
        localSet.add(serialize(data));
        storeTopics(localSet);
    }

    @Override
    public final void clearAll() {
        storeTopics(java.util.Collections.<String>emptySet());
    }

    @Override
    public final void deleteData(NotificationData data) {
        final List<NotificationData> alerts = getAll();
        // Only the first record with a matching notifId is removed; if none matches, the remaining
        // records are re-serialized and written back unchanged.
        int index = -1;
        for (int i = 0, alertSize = alerts.size(); i < alertSize; i++) {
            if (alerts.get(i).getNotifId().equals(data.getNotifId())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            alerts.remove(index);
        }

        final Set<String> stringSet = new HashSet<>(alerts.size());
        for (NotificationData element : alerts) {
            stringSet.add(serialize(element));
        }
        storeTopics(stringSet);
    }

    @Override
    public final List<NotificationData> getAll() {
        final ArrayList<NotificationData> result = new ArrayList<>();
        final Set<String> strings = getTopicsSet();
        for (String string : strings) {
            final NotificationData parse = parseData(string);
            if (parse != null) {
                result.add(parse);
            }
        }
        return result;
    }

    @Override
    public final boolean isAlertEnabled() {
        // The flag defaults to false, so createNotification drops every push until
        // setAlertEnabled(true) has been called.
        return getPrefs().getBoolean("KEY_ALERTS_ENABLED", false);
    }

    @Override
    public final void setAlertEnabled(boolean enabled) {
        getPrefs().edit().putBoolean("KEY_ALERTS_ENABLED", enabled).apply();
    }

    @Override
    public final boolean isPrimary() {
        // Always reports this store as primary.
        return true;
    }

    @Override
    public final void setPlayerId(String playerId) {
        getPrefs().edit().putString("PLAYER_ID", playerId).apply();
    }

    @Override
    public final Date strToDate(String str) {
        try {
            // A string that can't be parsed gives the current time, and a warning is logged.
            return dateFormat.parse(str);
        } catch (ParseException pe) {
            Log.w(LOG_TAG, Log.getStackTraceString(pe));
        }
        return new Date();
    }

    /**
     * This method merges the list of NotificationData with the corresponding map
     *
     * @param notificationDataMap map to be merged with the corresponding list
     */
    @Override
    public final void updateData(Map<String, NotificationData> notificationDataMap) {
        // Only records that are already stored get replaced; map entries with unknown ids are not
        // added. For example, with stored ids {1,2} and a map {2:x, 3:y}, the result is record 1
        // plus x, and y is dropped.
        final Set<String> resultSet = new HashSet<>();

        final Set<String> keys = notificationDataMap.keySet();
        for (NotificationData data : getAll()) {
            final String id = data.getNotifId();
            if (keys.contains(id)) {
                final String json = serialize(notificationDataMap.get(id));
                resultSet.add(json);
            } else {
                resultSet.add(serialize(data));
            }
        }
        storeTopics(resultSet);
    }
}
