package com.evrerel.adsinf.util;

import android.content.Context;

/** The ads module's name for the commons reachability check. */
public final class ReachabilityUtil {

    private ReachabilityUtil() {
    }

    public static boolean isConnectedOrConnecting(Context context) {
        return com.evrerel.android.commons.util.ReachabilityUtil.isConnectedOrConnecting(context);
    }
}
