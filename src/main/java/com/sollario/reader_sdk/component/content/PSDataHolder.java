/*
 * Keeps one process-wide map of values by key; getInstance creates the instance on its first call
 * under the class lock, and getData reads the map under the instance lock.
 */
package com.sollario.reader_sdk.component.content;

import java.util.HashMap;
import java.util.Map;

/**
 * Data handed between the reader's screens by key.
 */
public class PSDataHolder {

    private static PSDataHolder sInstance;

    private final Map<String, Object> mData = new HashMap<>();

    public static synchronized PSDataHolder getInstance() {
        if (sInstance == null) sInstance = new PSDataHolder();
        return sInstance;
    }

    public synchronized Object getData(String key) {
        return mData.get(key);
    }

}
