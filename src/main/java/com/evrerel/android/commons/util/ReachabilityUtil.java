/*
 * Reports the active network's state through ConnectivityManager; a null context, a missing
 * service or no active network all read as offline.
 */
package com.evrerel.android.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ReachabilityUtil {

    private ReachabilityUtil() {
    }

    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Returns true even while a connection is still being set up.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isOnWiFi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Requires a fully established connection of Wi-Fi type, so mobile data or a Wi-Fi link
        // that is still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
