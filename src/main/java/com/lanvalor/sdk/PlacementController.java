/*
 * Base class for placement controllers. It holds the context, the placement's UniqueId and the
 * listener that receives failure events, and subclasses supply onAdLoaded.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.view.View;

public abstract class PlacementController {
    /**
     * Starts as the NullContext singleton, so getContext returns a non-null object before any real
     * context is assigned.
     */
    protected Context context = NullContext.getInstance();
    protected UniqueId uniqueId;
    protected YMPlacementListener listener;

    public PlacementController(UniqueId uniqueId) {
        this.uniqueId = uniqueId;
        // A do-nothing listener, so onAdFailed can report failures even before setListener is
        // called.
        this.listener = new YMPlacementListener.NullPlacementListener();
    }

    public Context getContext() {
        return context;
    }

    public YMPlacementListener getListener() {
        return listener;
    }

    public void onAdFailed(YMException.ErrorCode errorCode) {
        listener.adDisplayFailed(new YMException(errorCode));
    }

    public abstract void onAdLoaded(View adContainerView);

    public void setListener(YMPlacementListener listener) {
        this.listener = listener;
    }
}
