package com.selrator.sync;

import android.content.Context;
import android.content.SyncResult;

/**
 * Runs one sync of the content the user keeps offline; blocks until it ends.
 */
public interface Syncer {

    void sync(Context context, SyncResult syncResult);
}
