/*
 * Reports network conditions for content syncing: syncing over cellular is always refused, and
 * Wi-Fi status is checked live through the stored context on each call.
 */
package com.selrator.content;

import android.content.Context;

import com.evrerel.android.commons.util.ReachabilityUtil;

public class DefaultContentManagerEnvironment implements ContentManagerEnvironment {

    private final Context context;

    public DefaultContentManagerEnvironment (Context context) {
        this.context = context;
    }

    @Override
    public boolean canSyncOnCellular() {
        return false;
    }

    @Override
    public boolean isOnWiFi() {
        return ReachabilityUtil.isOnWiFi(context);
    }
}
