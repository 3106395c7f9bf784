/*
 * Reports network conditions to the content manager: Wi-Fi state comes from ReachabilityUtil, and
 * syncing over cellular is always refused.
 */
package com.evrerel.sdk;

import android.content.Context;

import com.selrator.content.ContentManagerEnvironment;
import com.evrerel.android.commons.util.ReachabilityUtil;

public final class WapoEnvironment implements ContentManagerEnvironment {

    private Context mContext;

    public WapoEnvironment(final Context context) {
        // Keeping the application context rather than the caller's means an activity passed in is
        // not held by this long-lived object.
        mContext = context.getApplicationContext();
    }

    @Override
    public final boolean isOnWiFi() {
        return ReachabilityUtil.isOnWiFi(mContext);
    }

    @Override
    public final boolean canSyncOnCellular() {
        return false;
    }

}
