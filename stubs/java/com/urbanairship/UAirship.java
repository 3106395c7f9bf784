// Stand-in for the push SDK's entry point (the SDK and its push service can't be had here): takeOff makes the one
// instance and calls back when ready on the main thread; push settings and tags live in the PushManager stand-in,
// kept in shared preferences. No push ever arrives from outside.
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.iam.InAppMessageManager;
import com.urbanairship.push.PushManager;

public class UAirship {
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship shared;
    private final PushManager pushManager;
    private final ActionRegistry actionRegistry = new ActionRegistry();
    private final Analytics analytics = new Analytics();
    private final InAppMessageManager inAppMessageManager = new InAppMessageManager();

    private UAirship(Application application) {
        pushManager = new PushManager(application);
    }

    public static synchronized void takeOff(Application application, final OnReadyCallback callback) {
        if (shared == null) {
            shared = new UAirship(application);
        }
        final UAirship airship = shared;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAirshipReady(airship);
                }
            });
        }
    }

    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public InAppMessageManager getInAppMessageManager() {
        return inAppMessageManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }
}
