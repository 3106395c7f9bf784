// Stand-in for the wearable data layer's map put request (the wearable is a stand-in).
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();
    private boolean urgent;

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public PutDataMapRequest setUrgent() {
        urgent = true;
        return this;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        // Shares the live DataMap, where the real request serializes a copy.
        return new PutDataRequest(new DataItem(new Uri.Builder().scheme("wear").path(path).build(), dataMap), urgent);
    }
}
