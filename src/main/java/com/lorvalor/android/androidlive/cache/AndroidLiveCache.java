package com.lorvalor.android.androidlive.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The live modules' data kept in memory (live blogs by URL), dropped when a front is refreshed. */
public final class AndroidLiveCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private AndroidLiveCache() {
    }

    public static void clearCache() {
        CACHE.clear();
    }
}
