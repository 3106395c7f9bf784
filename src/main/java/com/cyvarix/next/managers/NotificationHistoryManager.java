/*
 * Keeps a history of received notifications as a single Gson JSON string in the
 * "secure_preferences" file. Entries older than seven days are dropped each time the history is
 * read. Every read reloads from preferences into mNotificationHistory. addNotificationItem appends
 * to that freshly reloaded, trimmed list and writes the whole history back synchronously.
 * getInstance must run before the static getHistory, since it sets the preferences getHistory
 * reads.
 */
package com.cyvarix.next.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvarix.next.data.dataobjects.NotificationHistory;
import com.cyvarix.next.data.dataobjects.NotificationHistoryItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class NotificationHistoryManager {
    private static NotificationHistoryManager mInstance = null;
    private NotificationHistory mNotificationHistory;
    private static SharedPreferences mSharedPreferences;
    private static Context mContext;

    private NotificationHistoryManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        repopulate();
    }

    /**
     * Returns null when nothing is stored yet. Trimming happens on the parsed copy only and
     * reaches storage at the next storeHistory.
     */
    public static NotificationHistory getHistory() {
        String storedJson = mSharedPreferences.getString("key_notif_history", "");
        if (storedJson.equals("")) {
            return null;
        }
        return trimWeekOldNotifications(new Gson().fromJson(storedJson, NotificationHistory.class));
    }

    public static NotificationHistoryManager getInstance(Context context) {
        synchronized (NotificationHistoryManager.class) {
            if (mInstance == null) {
                // The preferences must be assigned before the constructor runs, because its
                // repopulate calls getHistory, which reads them.
                mSharedPreferences = context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
                mInstance = new NotificationHistoryManager(context);
            }
            mContext = context.getApplicationContext();
            return mInstance;
        }
    }

    private void repopulate() {
        if (mContext != null) {
            mNotificationHistory = NotificationHistoryManager.getHistory();
        }
    }

    /**
     * Mutates and returns the same object. The cutoff 1000*60*60*24*7 = 604,800,000 ms still fits
     * in an int, and only items received strictly after now minus that span are kept.
     */
    public static NotificationHistory trimWeekOldNotifications(NotificationHistory currentHistory) {
        NotificationHistoryItem[] hitems = currentHistory.getNotificationHistoryItems();
        ArrayList<NotificationHistoryItem> oalist = new ArrayList<>();
        for (NotificationHistoryItem item : hitems) {
            if (item.getReceivedTime() > Calendar.getInstance().getTimeInMillis() - (1000 * 60 * 60 * 24 * 7)) {
                oalist.add(item);
            }
        }
        currentHistory.setNotificationHistoryItems(oalist.toArray(new NotificationHistoryItem[oalist.size()]));
        return currentHistory;
    }

    public void addNotificationItem(NotificationHistoryItem item) {
        // Builds on a reloaded, trimmed list, so saving a new item also writes out the removal of
        // expired ones.
        ArrayList<NotificationHistoryItem> hitems = getHistoryArrayList();
        hitems.add(item);
        if (mNotificationHistory == null) mNotificationHistory = new NotificationHistory();
        mNotificationHistory.setNotificationHistoryItems(hitems.toArray(new NotificationHistoryItem[hitems.size()]));
        storeHistory();
    }

    public ArrayList<NotificationHistoryItem> getHistoryArrayList() {
        repopulate();
        if (mNotificationHistory == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(mNotificationHistory.getNotificationHistoryItems()));
    }

    public void storeHistory() {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        String jsonString = new Gson().toJson(mNotificationHistory);
        edit.putString("key_notif_history", jsonString);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        edit.commit();
    }

}
