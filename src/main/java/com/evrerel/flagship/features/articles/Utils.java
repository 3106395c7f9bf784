/*
 * Static helpers for the reader: turning a float position string into its int constant, checking
 * for a tablet, and ending several Rx subscriptions in one call.
 */
package com.evrerel.flagship.features.articles;

import android.content.Context;

import com.evrerel.android.commons.util.DeviceUtils;

import rx.Subscription;

/** Helpers of the article reader. */
public final class Utils {

    /** Float positions of media in the body: none, left, right (the JSON's "left"/"right"). */
    public static final int FLOAT_NONE = 0;
    public static final int FLOAT_LEFT = 1;
    public static final int FLOAT_RIGHT = 2;

    private Utils() {
    }

    /**
     * Case is ignored, so "Left" gives FLOAT_LEFT and "RIGHT" gives FLOAT_RIGHT. Null or any other
     * text gives FLOAT_NONE.
     */
    public static int floatPositionToIntValue(String position) {
        if ("left".equalsIgnoreCase(position)) {
            return FLOAT_LEFT;
        }
        if ("right".equalsIgnoreCase(position)) {
            return FLOAT_RIGHT;
        }
        return FLOAT_NONE;
    }

    public static boolean isTablet(Context context) {
        return DeviceUtils.isTablet(context);
    }

    /**
     * A null array, null entries and subscriptions that have already ended are skipped, so fields
     * that were never subscribed can be passed as they are.
     */
    public static void unsubscribe(Subscription... subscriptions) {
        if (subscriptions == null) {
            return;
        }
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }
}
