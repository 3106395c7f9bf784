/* Stand-in (part onesignal, see OneSignal.java): told when the subscription switch changes. */
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
