package com.lanvalor.sdk;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Handles the processing of data from PlacementView
 * meant to display it's content.  Handles setting of data from placementID
 * into View
 */
public class YMPlacementController extends PlacementController {
    private boolean isPlacementAttached;
    private boolean hasRequestedPlacementData;
    private boolean isViewAttachedToWindow;
    private boolean isViewValidSize;
    private YMPlacementView view;
    private String placementId;

    /**
     * Builds an instance to control YMPlacementView with
     * @param view YMPlacementView passed from YMPlacementView through constructor
     */
    public YMPlacementController(@NonNull YMPlacementView view) {
        // Each controller gets a fresh process-wide id.
        super(UniqueId.createId());
        this.view = view;
        context = view.getContext();
        isPlacementAttached = false;
        hasRequestedPlacementData = false;
        isViewAttachedToWindow = false;
        isViewValidSize = false;
        // The listener is captured once. A listener set on the view later is not seen here.
        listener = view.getListener();
    }

    /**
     * The request fires only once every condition holds, whichever callback completes the set.
     * After that hasRequestedPlacementData blocks further requests, so a new placement id or a
     * re-attach does not trigger another one.
     */
    private void attemptPlacementDataRequest() {
        if (placementId != null && !placementId.isEmpty() && !isPlacementAttached && ! hasRequestedPlacementData &&
                isViewAttachedToWindow && isViewValidSize) {
            YMLogger.i("YMPlacementController", "Ad Request Started for placement ID - " + placementId);
            AdRequest adRequest = new AdRequest(this, placementId);
            adRequest.start();
            hasRequestedPlacementData = true;
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onAdLoaded(View view) {
        // Checks the host view field, not the loaded ad view parameter, which shadows it.
        if (this.view == null) {
            YMLogger.w("YMPlacementController", "Loaded Ad View is null");
        } else {
            YMLogger.i("YMPlacementController", "Ad View received and being displayed");

            // Remove any view that may already be present and finally add to PlacementView
            this.view.removeAllViews();
            this.view.addView(view);
            listener.adDisplayed();
        }
    }

    @SuppressWarnings("unused")
    public void onViewAttachStateChange(boolean isViewAttachedToWindow) {
        // Detaching after a request has started does not cancel it.
        this.isViewAttachedToWindow = isViewAttachedToWindow;
        attemptPlacementDataRequest();
    }

    public void onViewMeasured(int width, int height) {
        // Only the width is checked. A zero height still counts as a valid size.
        isViewValidSize = (width > 0);
        attemptPlacementDataRequest();
    }

    /**
     * Allows developer to set the id of placement that will be used to request data
     * @param placementId placement ID used for the ad request
     */
    @SuppressWarnings("unused")
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        attemptPlacementDataRequest();
    }
}
