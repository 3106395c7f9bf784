/*
 * Queues callbacks to run when network connectivity changes. getInstance stores the application
 * context, creates the single instance and registers a connectivity broadcast receiver on the
 * first call, then appends the given callback, optionally after clearing the queue. When a
 * broadcast finds an active network, or a connected mobile network, the receiver drains the queue
 * in order, removing each callback before running it, so each queued callback runs once.
 */
package com.ixrovex.universalnews.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedList;

public class ConnectivityChangeRetryManager {

    private static ConnectivityChangeRetryManager mInstance = null;

    /**
     * Static queue shared by all callers; getNextTask locks on it while taking the head.
     */
    private static LinkedList<ConnectivityChangeCallback> mCallbacks;
    private static Context mContext;
    private static ChangeReceiver mChangeReceiver;

    private ConnectivityChangeRetryManager(Context context) {

        mCallbacks = new LinkedList<ConnectivityChangeCallback>();

    }

    /**
     * The context must be non-null on the first call, since the instance is built from its
     * application context; a callback is appended on every call, even when the instance already
     * exists.
     */
    public static ConnectivityChangeRetryManager getInstance(Context context, ConnectivityChangeCallback callback, boolean discardOldTasks) {

        if (context != null) {
            if (context.getApplicationContext()!= null) {
                mContext = context.getApplicationContext();
            }
        }

        // The receiver is registered once, with the application context stored above, so it is not
        // tied to an activity's lifetime.
        if (mInstance == null) {
            mInstance = new ConnectivityChangeRetryManager(context.getApplicationContext());
            setupChangeReciever();
        }

        if (discardOldTasks) {
            mCallbacks.clear();
        }

        mCallbacks.addLast(callback);

        return mInstance;
    }

    private ConnectivityChangeCallback getNextTask() {
        synchronized (mCallbacks) {
            if (mCallbacks.isEmpty())
                try {
                    mCallbacks.wait();
                } catch (InterruptedException e) {
                }
            return mCallbacks.removeFirst();
        }
    }

    /**
     * Drains the queue front to back; a callback that throws is logged and does not stop the ones
     * after it.
     */
    private void runCallbacks () {
        while (!mCallbacks.isEmpty()) {
            ConnectivityChangeCallback callback = getNextTask();

            try {
                callback.doCallback();
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    private static void setupChangeReciever(){
        mChangeReceiver = mInstance.new ChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mChangeReceiver, filter);
    }

    /**
     * Receives every connectivity change broadcast and drains the queue when any network is active
     * or mobile data is connected.
     */
    class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (activeNetInfo != null)
                runCallbacks();
            if (mobNetInfo != null && mobNetInfo.isConnected())
                runCallbacks();
        }
    }

    public interface ConnectivityChangeCallback {
        void doCallback();
    }

}//class
