/*
 * Hosts one ad view in a horizontally centred LinearLayout and forwards attach, detach and measure
 * events to a YMPlacementController that it creates itself. Instances come only from Builder,
 * which rejects a null context or an empty placement id and applies MATCH_PARENT width and
 * WRAP_CONTENT height. Adding a child through addView(View) marks the view as holding an ad and
 * warns if the layout params were changed. The first measure after that posts a single log of the
 * measured size 500 ms later.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class YMPlacementView extends LinearLayout {
    private static final String TAG = YMPlacementView.class.getSimpleName();

    private YMPlacementController controller;

    private boolean containsAdView;
    private boolean performedMeasurementCheck;
    protected YMPlacementListener listener = new YMPlacementListener.NullPlacementListener();

    /**
     * setPlacementId runs after initInternal because it only forwards to the controller, and the
     * controller stays null until initInternal creates it, so an earlier call would be dropped
     * silently.
     */
    private YMPlacementView(Context context, String placementId, YMPlacementListener listener) {
        super(context);
        this.listener = listener;
        initInternal();

        setPlacementId(placementId);
    }

    /**
     * Only logs warnings and never corrects the params. With the params Builder sets, neither
     * check fires.
     */
    private void checkLayoutParams() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            YMLogger.w(TAG, "Incorrect LayoutParams have been set on this placement view. The height of a " +
                    "YMPlacementView should be WRAP_CONTENT");
        }

        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            YMLogger.w(TAG, "Incorrect LayoutParams have been set on this placement view. The width of a " +
                    "YMPlacementView should be MATCH_PARENT");
        }
    }

    private void checkMeasuredDimensions() {
        YMLogger.i(TAG, "Measured Dimensions of Ad View: width = " + this.getMeasuredWidth() + ", height = " + this.getMeasuredHeight());
    }

    /**
     * Both flags start false, so the delayed size log can only happen after an ad view has been
     * added.
     */
    private void initInternal() {
        controller = new YMPlacementController(this);

        containsAdView = false;
        performedMeasurementCheck = false;

        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /* ==============================================*
     *                  Overrides
     * ==============================================*/

    @Override
    public void addView(View view) {
        // Only this one-argument overload is overridden, so children added through other addView
        // overloads neither set containsAdView nor trigger the layout-param check.
        super.addView(view);
        containsAdView = true;
        checkLayoutParams();
    }

    public YMPlacementListener getListener() {
        return listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controller != null) {
            controller.onViewAttachStateChange(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller != null) {
            controller.onViewAttachStateChange(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller gets the sizes from the parent's measure specs, not the measured result.
        // An EXACTLY spec of 1080 px passes 1080, and an UNSPECIFIED spec usually passes 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (controller != null) {
            controller.onViewMeasured(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        // The flag is set when the log is posted and is never reset, so each view logs its size at
        // most once. A measure pass before any ad view is added posts nothing.
        if ((containsAdView) && !performedMeasurementCheck) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkMeasuredDimensions();
                }
            }, 500);

            performedMeasurementCheck = true;
        }
    }

    /* ==============================================*
     *              Property Setters
     * ==============================================*/

    public void setPlacementId(String placementId) {
        if (controller != null) {
            controller.setPlacementId(placementId);
        }
    }

    /* ==============================================*
     *                  Builders
     * ==============================================*/

    public static class Builder {

        Context context;
        YMPlacementListener listener;
        String placementId;

        public Builder(Context context) {
            this.context = context;
            this.listener = new YMPlacementListener.NullPlacementListener();
        }

        /**
         * Validation happens here rather than in the setters, so placementId must be set before
         * build. An empty string fails the same way as null.
         */
        public YMPlacementView build() throws IllegalArgumentException {
            if (context == null) {
                throw new IllegalArgumentException("Unable to build YMPlacementView with null context");
            }

            if (placementId == null || placementId.isEmpty()) {
                throw new IllegalArgumentException("Unable to build YMPlacementView with invalid placement ID");
            }

            YMPlacementView placementView = new YMPlacementView(context, placementId, listener);
            ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            placementView.setLayoutParams(parms);
            return placementView;
        }

        /**
         * Returns this so calls can be chained. Without a call, the view gets the
         * NullPlacementListener set in the constructor.
         */
        public Builder listener(YMPlacementListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder placementId(String placementId) {
            this.placementId = placementId;
            return this;
        }
    }
}
