/*
 * Builds an ad for a placement by creating a controller, a parser that reports to it, and an MRAID
 * web view that loads HTML assembled here. That HTML holds the script endpoints and inline scripts
 * with system information, location, and the page view ID when one is available. The caller gets
 * the controller right away, and the ad view reaches it later through the listener.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lanvalor.sdk.ymraid.YMRAIDCommand;
import com.lanvalor.sdk.ymraid.YMRAIDParser;

import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * Builds an ad to be displayed in a Lanvalor placement.
 */
public class AdBuilder {
    private static final String TAG = AdBuilder.class.getSimpleName();

    public static AdController build(@NonNull Context context, @NonNull final String placementId,
                                     @NonNull YMPlacementListener placementListener, @NonNull AdController.Listener adControllerListener) {
        return buildMRAIDAd(context, placementId, placementListener, adControllerListener);
    }

    private static AdController buildMRAIDAd(Context context, String placementId, YMPlacementListener placementListener,
                                             AdController.Listener adControllerListener) {
        try {
            YMLogger.i(TAG, "Starting creation of AdView for placement ID - " + placementId);
            // The controller listens for both the view's callbacks and its native feature
            // requests, so it is passed twice in the MRAIDView constructor.
            MRAIDController adController = new MRAIDController(context, placementListener, adControllerListener);
            YMRAIDParser ymraidParser = new YMRAIDParser(adController);
            String html = getAdHTML(placementId, context);
            // The generated HTML is loaded with a local base URL, so any relative references in it
            // resolve against that base.
            MRAIDView adView = new MRAIDView(context, "http://localhost/", html, MRAID.getSupportedNativeFeatures(), adController, adController);

            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            adView.setYmraidParser(ymraidParser);
            YMLogger.i(TAG, "Finished creating AdView for placement ID - " + placementId);
            // The view is not returned here; the controller sends it to the listener only once
            // both the view and the script inside it report loaded.
            return adController;
        } catch (NullPointerException exception) {
            throw new YMException(YMException.ErrorCode.INTERNAL_ERROR);
        }
    }

    private static String getAdHTML(String placementId, Context context) {
        AdHTML adHTML = new AdHTML(placementId);

        SystemInformation systemInformation = SystemInformation.build(context);
        adHTML.setJsSDKEndpoint(YMEndpoint.getJSSDKEndpoint());
        adHTML.setYmMRAIDEndpoint(YMEndpoint.getYMRAIDEndpoint());
        adHTML.addAdditionalScript(YMRAIDCommand.buildSystemInformationJavascript(systemInformation));
        adHTML.addAdditionalScript(YMRAIDCommand.buildSetLocationJavascript(YMLocation.getLocation(context)));

        // The page view script is added only when page views are enabled and the current ID isn't
        // the invalid marker.
        if(PageView.isEnabled() && !PageView.INVALID_ID.equals(PageView.getId())){
            adHTML.addAdditionalScript(YMRAIDCommand.buildSetPageViewIdCommand(PageView.getId()));
        }

        return adHTML.build();
    }
}
