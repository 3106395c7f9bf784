/*
 * Answers whether the device has, or is getting, an active network.
 */
package com.selrator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the connectivity service reports it.
 */
public final class ReachabilityUtil {

    private ReachabilityUtil() {
    }

    /**
     * Returns false when the connectivity service or the active network is missing, so unknown
     * counts as offline.
     */
    public static boolean isConnectedOrConnecting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
