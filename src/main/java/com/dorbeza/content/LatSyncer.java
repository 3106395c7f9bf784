package com.dorbeza.content;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.selrator.sync.Syncer;

/**
 * Syncs the sections kept for offline reading; blocks until the content manager is done.
 */
public class LatSyncer implements Syncer {

    private static final String TAG = "LatSyncer";

    private final LatContentManager contentManager;

    public LatSyncer(LatContentManager contentManager) {
        this.contentManager = contentManager;
    }

    @Override
    public void sync(Context context, SyncResult syncResult) {
        Log.d(TAG, "sync started");
        try {
            contentManager.syncSections().toBlocking().lastOrDefault(null);
            Log.d(TAG, "sync completed");
        } catch (RuntimeException e) {
            Log.d(TAG, "sync error", e);
            if (syncResult != null) {
                syncResult.stats.numIoExceptions++;
            }
        }
    }
}
