/*
 * Stores notification records as JSON strings inside one string set in private SharedPreferences.
 * The same preferences hold the alerts-enabled flag and a player id. Every change reads the whole
 * set, edits a copy and writes the whole set back with an asynchronous apply. Records are matched
 * by notification id only in deleteData and updateData, while addData relies on exact string
 * equality. A separate method sends a PUT with app version and app id to the OneSignal players
 * endpoint for the current user id.
 */
package com.ixtania.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.lorvalor.urbanairship.UrbanAlertsStorage;
import com.dorbeza.R;
import com.onesignal.OneSignal;
import com.selrator.BaseApplication;
import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.AlertDataStore;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalAlertsStorage implements AlertDataStore {
    private static final String ONE_SIGNAL_PREFS = "ONE_SIGNAL_PREFS";
    private static final String KEY_NOTIFICATIONS = "KEY_NOTIFICATIONS";
    private static final String KEY_ALERTS_ENABLED = "KEY_ALERTS_ENABLED";
    private static final String PLAYER_ID = "PLAYER_ID";

    private static final String LOG_TAG = OneSignalAlertsStorage.class.getName();

    private final Context context;
    /**
     * Later changes to the caller's format instance do not affect date parsing here.
     */
    private final SimpleDateFormat dateFormat;
    private final Gson gson;

    public OneSignalAlertsStorage(Context context, SimpleDateFormat defaultDateFormat) {
        //own copy of the given date format
        this.dateFormat = (SimpleDateFormat) defaultDateFormat.clone();
        this.context = context.getApplicationContext();
        // serializeNulls keeps null fields as keys in the JSON tree before it is handed to
        // UrbanAlertsStorage.replaceNulls.
        this.gson = new GsonBuilder().serializeNulls().create();
    }

    /**
     * Compares by notification id only and returns -1 when no record matches.
     */
    private int find(List<NotificationData> list, NotificationData item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getNotifId().equals(item.getNotifId())) {
                return i;
            }
        }
        return -1;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(ONE_SIGNAL_PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> getTopicsSet() {
        // The set returned by SharedPreferences must not be modified, so callers get a mutable
        // copy.
        Set<String> result = getPrefs().getStringSet(KEY_NOTIFICATIONS, new HashSet<String>());

        return new HashSet<>(result);
    }

    /**
     * Records that serialize to the same string collapse into one entry.
     */
    private Set<String> listToSet(List<NotificationData> list) {
        HashSet<String> set = new HashSet<>(list.size());
        for (NotificationData item : list) {
            set.add(serialize(item));
        }
        return set;
    }

    /**
     * Any failure, including malformed JSON, yields null, and getAll drops such entries.
     */
    private NotificationData parseData(String json) {
        NotificationData result = null;
        try {
            result = gson.fromJson(json, NotificationData.class);
        } catch (Throwable ignored) {
        }

        return result;
    }

    private String serialize(NotificationData data) {
        final JsonElement tree = gson.toJsonTree(data);
        UrbanAlertsStorage.replaceNulls(tree);
        return gson.toJson(tree);
    }

    /**
     * A new set is written rather than the caller's instance; apply persists it asynchronously.
     */
    private void storeTopics(Set<String> list) {
        Set<String> set = new HashSet<>(list);
        getPrefs().edit().putStringSet(KEY_NOTIFICATIONS, set).apply();
    }

    @Override
    public void addData(NotificationData data) {
        // Adding an identical record changes nothing. A record with an existing id but different
        // content is added as a second entry.
        Set<String> topics = getTopicsSet();
        topics.add(serialize(data));
        storeTopics(topics);
    }

    @Override
    public void clearAll() {
        // Only the records are cleared; the enabled flag and the player id are kept.
        storeTopics(Collections.<String>emptySet());
    }

    @Override
    public void deleteData(NotificationData data) {
        // Only the first record with a matching id is removed. Because the set is rebuilt from
        // parsed records, entries that fail to parse are dropped as well.
        List<NotificationData> all = getAll();
        int position = find(all, data);
        if (position >= 0) {
            all.remove(position);
        }
        storeTopics(listToSet(all));
    }

    @Override
    public List<NotificationData> getAll() {
        List<NotificationData> result = new ArrayList<>();
        Set<String> topics = getTopicsSet();
        // The result order follows the stored set's iteration and has no defined sort.
        for (String rawTopic : topics) {
            NotificationData item = parseData(rawTopic);
            if (item != null) { // skip entries that fail to parse
                result.add(item);
            }
        }
        return result;
    }

    public String getPlayerId() {
        // When no id has been stored, the key name "PLAYER_ID" itself is returned.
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
    public void setAlertEnabled(boolean b) {
        // The OneSignal subscription is changed first, then the local flag records the new value.
        OneSignal.setSubscription(b);
        getPrefs().edit().putBoolean(KEY_ALERTS_ENABLED, b).apply();
    }

    @Override
    public void setPlayerId(String id) {
        getPrefs().edit().putString(PLAYER_ID, id).apply();
    }

    @Override
    public Date strToDate(String strDate) {
        Date result;
        try {
            result = dateFormat.parse(strDate);
        } catch (ParseException e) {
            Log.w(LOG_TAG, Log.getStackTraceString(e));
            // A date that cannot be parsed is logged and replaced by the current time, so callers
            // never receive null from a parse failure.
            result = new Date();
        }
        return result;
    }

    @Override
    public void updateData(Map<String, NotificationData> updates) {
        // The set is rebuilt from the parsed records, and updates whose id is not stored are
        // ignored rather than added. For example, stored ids {a, b} with updates {b→b', c→c'}
        // become {a, b'}.
        Set<String> set = new HashSet<>();
        Set<String> keys = updates.keySet();
        for (NotificationData item : getAll()) {
            String cmd = item.getNotifId();
            if (keys.contains(cmd)) {
                set.add(serialize(updates.get(cmd)));
            } else {
                set.add(serialize(item));
            }
        }
        storeTopics(set);
    }

    public void volleyPutSubscriptionManually(Context context,
        final Response.Listener listener) {
        String playerId = "";
        playerId += OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        // The user id has already been read before this check; a null context stops the call
        // before any request is built.
        if (context == null) return;

        // This value is used only when the package lookup fails.
        int versionCode = 154;
        try {
            versionCode = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The queue comes from the stored application context, not the parameter, and that context
        // must be a BaseApplication.
        RequestQueue queue = ((BaseApplication) this.context).getMainAppController().getRequestQueue();

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("game_version", versionCode);
            jsonObject.put("notification_types", 1);
            jsonObject.put("app_id", context.getString(R.string.onesignal_app_id));
        } catch (JSONException e) {
            return;
        }

        // Request method 2 is PUT, and the player id is appended directly to the URL path.
        JsonObjectRequest jsObjRequest =
            new JsonObjectRequest(2 /* PUT */, "https://onesignal.com/api/v1/players/" + playerId, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Successful responses are passed straight to the caller's listener. The
                        // error listener is empty, so a failure produces no callback.
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        return jsonObject.toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    return headers;
                }
            };

        queue.add(jsObjRequest);
    }
}
