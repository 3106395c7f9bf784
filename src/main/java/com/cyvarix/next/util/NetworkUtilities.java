package com.cyvarix.next.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.cyvarix.next.ct.R;

/**
 * Whether the device is online, and the toast shown when an action needs the network and it is not.
 */
public final class NetworkUtilities {
    private NetworkUtilities() {
    }

    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Toast getOfflineToast(Context context) {
        return Toast.makeText(context, R.string.offline_message, Toast.LENGTH_SHORT);
    }

    public static void showOfflineToast(Context context) {
        if (context != null) {
            getOfflineToast(context).show();
        }
    }
}
