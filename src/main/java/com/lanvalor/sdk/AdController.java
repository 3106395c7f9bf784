package com.lanvalor.sdk;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Controls the flow of interaction between the YMMRAID instance in the ad, the host application, and the Lanvalor SDK.
 */
public abstract class AdController {
    /**
     * Listener interface for callbacks.
     */
    public interface Listener {
        /**
         * Ad request failed
         *
         * @param error An error code
         */
        void onAdFailed(YMException.ErrorCode error);

        /**
         * An ad has successfully been retrieved and a view is available for setting in a placement
         *
         * @param adView The view to be placed inside of a placement
         */
        void onAdViewLoaded(View adView);
    }

    /**
     * Listener for the ad unit which is not directly hooked into/exposed to the host application.
     * This enables the ad unit to forward messages, for instance.
     */
    protected Listener listener;

    /**
     * The listener receives the failure and loaded-view callbacks. Subclasses call it directly, so
     * it must not be null.
     */
    public AdController(@NonNull Listener listener) {
        this.listener = listener;
    }
}
