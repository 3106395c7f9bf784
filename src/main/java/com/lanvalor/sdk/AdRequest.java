package com.lanvalor.sdk;

import android.os.Handler;
import android.view.View;

/**
 * Class which manages an ad request.
 */
public class AdRequest implements AdController.Listener,
        InitializationHandler.Listener {
    private static final String TAG = AdRequest.class.getSimpleName();

    private PlacementController placementController;
    private String placementId;

    /**
     * Together these flags make the outcome one-shot for the publisher: the timer fires only if
     * neither outcome has arrived, and a view arriving after a failure is dropped.
     */
    private boolean adLoaded;
    private boolean adRequestFailed;

    /**
     * Constructs an ad request for the specified placement controller.
     *
     * @param placementController Placement controller to inform when an ad request has been fulfilled.
     * @param placementId         Supplied identifier for the given placement
     */
    public AdRequest(PlacementController placementController, String placementId) {

        this.placementController = placementController;
        this.placementId = placementId;
        this.adLoaded = false;
        this.adRequestFailed = false;
    }

    /**
     * When ads are remotely disabled, no timer starts and no callback is ever made.
     */
    private void beginRequest() {
        if (!Initialization.areAdsEnabled()) {
            YMLogger.w(TAG, "Ads disabled remotely, request aborted");
            return;
        }

        checkPageView();
        // The timer starts before the build, so a build that never calls back still fails after
        // the timeout.
        startRequestTimer();

        // Build an ad for this placement.
        // Ad unit will call back to us directly.
        AdBuilder.build(placementController.getContext(), placementId, placementController.getListener(), this);
    }

    private void checkPageView() {
        PageView.onPlacementRequested(placementId);
    }

    private void checkPlacementId() {
        if (DebugUtil.isTestPlacement(placementId)) {
            YMLogger.w(TAG, "Using a demo placement ID: " + placementId + ".  Ask your Lanvalor account manager for an appropriate app ID for production.");
        }
    }

    private void onRequestTimeout() {
        onAdFailed(YMException.ErrorCode.INTERNAL_ERROR);
    }

    /**
     * Ignored if either outcome has already been reported.
     */
    private void onRequestTimerExpired() {
        if (!adLoaded && !adRequestFailed) {
            onRequestTimeout();
        }
    }

    private void startRequestTimer() {
        try {
            // Posted on the main looper, so the timeout runs on the UI thread. The delay is 10 *
            // 1000 ms, which is 10 seconds.
            Handler handler = new Handler(placementController.getContext().getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRequestTimerExpired();
                }
            }, 10 * 1000);
        }
        catch(Exception e){
            // If the context or looper is unavailable, the request continues without a timeout.
            YMLogger.w(TAG, "Error setting up Ad Request Timer");
        }
    }

    @Override
    public void onAdFailed(YMException.ErrorCode error) {
        if (adLoaded || adRequestFailed) {
            YMLogger.w(TAG, "Ad request outcome has already been reported to publisher");
            return;
        }
        adRequestFailed = true;
        placementController.onAdFailed(error);
    }

    @Override
    public void onAdViewLoaded(View adView) {
        adLoaded = true;
        // A late view, for example one arriving after the timeout, is not handed to the placement.
        if (adRequestFailed) {
            YMLogger.w(TAG, "Ad unit has already reported a failure to publisher");
        } else {
            placementController.onAdLoaded(adView);
        }
    }

    @Override
    public void onInitializationCallCompleted() {
        beginRequest();
    }

    /**
     * Begins an ad request.
     */
    public void start() {
        checkPlacementId();

        // Initialization state is global. Otherwise the request waits for the initialization
        // broadcast, which reaches beginRequest through onInitializationCallCompleted.
        if (Initialization.isInitialized()) {
            beginRequest(); // at this point we have all required data from an initialization request
        } else {
            InitializationHandler
                    .getHandler(placementController.getContext(), this)
                    .startInitializationRequest();
        }
    }
}
