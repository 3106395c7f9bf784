/*
 * Connects one MRAID ad view to the SDK, taking view lifecycle callbacks, native feature requests
 * and messages from the ad's own script. The view goes to the listener only after both
 * mraidViewLoaded and onAdLoaded have arrived, in either order, and only once. Browser opens
 * become click and leave-application events on the placement listener. Failures map to one
 * internal error code, and context updates and log messages are passed on to ContextData and
 * YMLogger.
 */
package com.lanvalor.sdk;

import android.content.Context;

import com.lanvalor.sdk.ymraid.ContextData;
import com.lanvalor.sdk.ymraid.YMRAIDListener;

import org.json.JSONObject;
import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;

public class MRAIDController extends AdController implements
        MRAIDViewListener,
        MRAIDNativeFeatureListener,
        YMRAIDListener {
    private static final String TAG = MRAIDController.class.getSimpleName();

    private Context context;
    /**
     * Stays null until mraidViewLoaded, which is one of the two conditions for dispatch.
     */
    private MRAIDView adView;
    private YMPlacementListener placementListener;

    /**
     * Ensures the loaded view is reported at most once even if both load callbacks repeat.
     */
    private boolean hasDispatchedLoadedView;

    private boolean ymmraidDidLoad;

    public MRAIDController(Context context, YMPlacementListener placementListener, AdController.Listener controllerListener) {
        super(controllerListener);

        this.context = context;
        this.placementListener = placementListener;

        this.hasDispatchedLoadedView = false;
        this.ymmraidDidLoad = false;
    }

    /**
     * Called from both load callbacks. If onAdLoaded comes first, the view is still null and
     * nothing happens; the later mraidViewLoaded then finds both conditions true and dispatches.
     */
    private void attemptToDispatchLoadedAdView() {
        if (adView != null && !hasDispatchedLoadedView && ymmraidDidLoad) {
            listener.onAdViewLoaded(adView);
            hasDispatchedLoadedView = true;
        }
    }

    /*
     * Banner native feature MRAID callbacks
     */
    @Override
    public void mraidNativeFeatureCallTel(String url) {
        // Phone calls are only logged, not carried out.
        YMLogger.i(TAG, "MRAID Call Phone Number, URL: " + url);
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        YMLogger.i(TAG, "MRAID Open Browser, URL: " + url);

        try {
            // An invalid URL throws before anything opens, so no click or leave-application event
            // is reported for it.
            OpenWebsiteAction action = ClickThroughActionFactory.getFactory(context).buildOpenWebsiteAction(url);
            action.execute();

            placementListener.adClicked();
            placementListener.adLeavesApplication();
        } catch (IllegalArgumentException iae) {
            YMLogger.w(TAG, iae.getMessage());
        }
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        // SMS requests are only logged, like phone calls.
        YMLogger.i(TAG, "MRAID Send SMS, URL: " + url);
    }

    /*
     * Banner display MRAID callbacks
     */
    @Override
    public void mraidViewClose(MRAIDView view) {
        YMLogger.i(TAG, "MRAID View Close");
    }

    @Override
    public void mraidViewExpand(MRAIDView view) {
        YMLogger.i(TAG, "MRAID View Expand");
    }

    @Override
    public void mraidViewLoaded(MRAIDView view) {
        YMLogger.i(TAG, "MRAID View Loaded");

        adView = view;
        attemptToDispatchLoadedAdView();
    }

    @Override
    public void onAdClicked() {
        YMLogger.i(TAG, "YMMRAID onAdClicked");
    }

    @Override
    public void onAdFailed(String message) {
        YMLogger.i(TAG, "YMMRAID onAdFailed, Reason: " + message);
        // Every failure message from the ad maps to the same internal error code; AdRequest
        // ignores it if an outcome was already reported.
        listener.onAdFailed(YMException.ErrorCode.INTERNAL_ERROR);
    }

    @Override
    public void onAdLoaded() {
        YMLogger.i(TAG, "YMMRAID onAdLoaded");
        ymmraidDidLoad = true;
        attemptToDispatchLoadedAdView();
    }

    @Override
    public void onContextUpdate(JSONObject json) {
     // Null context data is logged and dropped instead of being forwarded.
     if (json == null) {
         YMLogger.w(TAG, "Null context data passed");
     } else {
         ContextData.handleUpdate(json);
     }
    }

    @Override
    public void onLogMessagedReceived(String message, YMLogger.LogLevel level) {
        // Messages from the ad's script are logged under their own tag and at the level the ad
        // supplied.
        YMLogger.handleLogMessage("YMMRAID", message, level);
    }

    @Override
    public void onResize(int width, int height) {
        YMLogger.i(TAG, "YMMRAID onResize: width = " + width + ", height = " + height);
    }
}
