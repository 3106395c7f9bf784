/*
 * Tracks the ids of items already read in one in-memory set, reached through a lazily created
 * singleton, and persists it as a JSON string array under a global preference key. readAlreadyRead
 * loads stored ids into the set on a background thread, add records new ids and raises the write
 * flag, and writeAlreadyRead merges the stored ids back in and saves the union on another
 * background thread. Loading and saving only add ids; no code here removes one.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;

import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlreadyReadManager {
    private Set<String> mAlreadyRead;
    private boolean needsWrite = false;

    private AlreadyReadManager() {
        // Synchronized wrapper, so background load and merge threads can add ids while callers
        // check them.
        mAlreadyRead = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * The holder class is initialized on first access, which the JVM does once, so the instance is
     * created lazily without explicit locking.
     */
    public static AlreadyReadManager getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null instead of throwing when Gson fails.
     */
    public static String serializeSet(Set<String> setReadIds) {
        try {
            Gson gson = new Gson();
            return gson.toJson(setReadIds);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only an id not already present raises the write flag that writeAlreadyRead checks.
     */
    public void add(String id) {
        if (!isAlreadyRead(id)) {
            mAlreadyRead.add(id);
            needsWrite = true;
        }
    }

    /**
     * A parse failure, or a null input for which Gson returns null, yields an empty synchronized
     * list, so callers can addAll without a null check.
     */
    public List<String> deserializeToList(String string) {
        List<String> returnValue = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            returnValue = gson.fromJson(string, type);
        } catch (Exception e) {
        }
        if (returnValue == null) {
            returnValue = Collections.synchronizedList(new ArrayList<String>());
        }

        return returnValue;
    }

    public boolean isAlreadyRead(String id) {
        return mAlreadyRead.contains(id);
    }

    public void readAlreadyRead(final Context context) {
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String alreadyReadString =
                        DSCacheAccessHelper.getGlobalPrefValue(context, "key_already_read");
                List<String> alreadyReadList = deserializeToList(alreadyReadString);
                mAlreadyRead.addAll(alreadyReadList);
            }
        }).start();
    }

    /**
     * Saves nothing without a context, with an empty set, or when no new id has been added.
     */
    public synchronized void writeAlreadyRead(final Context context) {
        if (context != null && mAlreadyRead.size() != 0 && needsWrite) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> storedList = deserializeToList(
                            DSCacheAccessHelper.getGlobalPrefValue(context, "key_already_read"));
                    String alreadyReadString;
                    // Merge stored ids first and hold the set's lock while Gson iterates it.
                    synchronized (mAlreadyRead) {
                        mAlreadyRead.addAll(storedList);
                        alreadyReadString = serializeSet(mAlreadyRead);
                    }
                    DSCacheStoreHelper.setGlobalPrefValue(context, "key_already_read", alreadyReadString);
                }
            }).start();
        }
    }

    private static class SingletonHolder {
        private static final AlreadyReadManager INSTANCE = new AlreadyReadManager();
    }
}
