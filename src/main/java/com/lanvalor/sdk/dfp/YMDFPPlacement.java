/*
 * Adapts Lanvalor placements to the Google Mobile Ads custom event banner interface.
 * requestBannerAd stores the context and the mediation listener. It then installs a
 * YMPlacementListener that relays clicks, leave-application events and display failures, takes the
 * placement id from the server parameter, and copies any mediation location into YMLocation.
 * Finally it starts an AdRequest with this controller. A loaded view comes back through
 * onAdLoaded, and failures reach the mediation listener through handleError as an integer code.
 */
package com.lanvalor.sdk.dfp;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.lanvalor.sdk.AdRequest;
import com.lanvalor.sdk.PlacementController;
import com.lanvalor.sdk.UniqueId;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMLocation;
import com.lanvalor.sdk.YMLogger;
import com.lanvalor.sdk.YMPlacementListener;

public class YMDFPPlacement extends PlacementController implements CustomEventBanner {
    private static final String TAG = "YMDFPPlacement";

    private CustomEventBannerListener customEventBannerListener;
    private String placementId;

    /**
     * Each adapter instance gets a fresh id from UniqueId.createId for its PlacementController
     * identity.
     */
    public YMDFPPlacement() {
        super(UniqueId.createId());
    }

    /* ==============================================*
     *                   Helpers
     * ==============================================*/

    private void handleError(YMException.ErrorCode code) {
        // Without a mediation listener there is nowhere to report, so the failure is only logged.
        if (customEventBannerListener == null) {
            YMLogger.w(TAG, "");
        } else {
            // Mediation error codes: 0 internal error, 1 invalid request, 2 network error
            int mediationErrorCode = 0;
            switch (code) {
                case INVALID_REQUEST:
                    mediationErrorCode = 1;
                    break;
                case NETWORK_ERROR:
                    mediationErrorCode = 2;
                    break;
                // Every other error code stays at 0, the internal error code.
                default:
                    break;
            }
            customEventBannerListener.onAdFailedToLoad(mediationErrorCode);
        }
    }

    /**
     * Only a non-null location replaces YMLocation's value, so a request without location leaves
     * any earlier location in place.
     */
    private void handleMediationRequest(MediationAdRequest mediationAdRequest) {
        Location location = mediationAdRequest.getLocation();
        if (location != null) {
            YMLocation.setLocation(location);
        }
    }

    /**
     * The parameter must split on "_" into exactly two parts, with the second part taken as the
     * placement id. For example, "site_42" gives "42" and "_42" also gives "42". "abc", "a_b_c"
     * and "abc_" all throw, because split drops the trailing empty part of "abc_".
     */
    private void handleServerParameter(String serverParameter) {
        String[] components = serverParameter.split("_");
        if (components.length != 2) {
            YMLogger.w(TAG, "Invalid server parameter provided");
            throw new IndexOutOfBoundsException("Invalid server parameter provided");
        } else {
            placementId = components[1];
        }
    }

    /**
     * A new relay is built for each request and assigned to the inherited listener field.
     * adDisplayed sends nothing, because success reaches the mediation listener through
     * onAdLoaded.
     */
    private void setupListener() {
        listener = new YMPlacementListener() {
            @Override
            public void adClicked() {
                if (customEventBannerListener != null) {
                    customEventBannerListener.onAdClicked();
                }
            }

            @Override
            public void adDisplayFailed(YMException exception) {
                // Display failures go through the same code mapping as request failures.
                YMDFPPlacement.this.handleError(exception.getErrorCode());
            }

            @Override
            public void adDisplayed() {
            }

            @Override
            public void adLeavesApplication() {
                if (customEventBannerListener != null) {
                    customEventBannerListener.onAdLeftApplication();
                }
            }
        };
    }

    /* ==============================================*
     *           Placement View Communication
     * ==============================================*/

    @Override
    public void onAdLoaded(View successfulAdView) {
        if (customEventBannerListener == null) {
            YMLogger.w(TAG, "Ad loaded with no custom listener available");
        } else {
            customEventBannerListener.onAdLoaded(successfulAdView);
        }
    }

    /* ==============================================*
     *              Mediation Interface
     * ==============================================*/

    @Override
    public void onDestroy() {
        //N/A
    }

    @Override
    public void onPause() {
        //N/A
    }

    @Override
    public void onResume() {
        //N/A
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // The context and mediation listener are stored before the try block so that the catch
        // branch can report the failure through handleError.
        setupListener();

        this.context = context;
        this.customEventBannerListener = customEventBannerListener;

        try {
            handleServerParameter(serverParameter);
            handleMediationRequest(mediationAdRequest);

            // The adSize and bundle arguments are not used. Only the parsed placement id and this
            // controller go into the request.
            AdRequest request = new AdRequest(this, placementId);
            request.start();
        } catch (IndexOutOfBoundsException e) {
            YMLogger.w(TAG, "AdRequested with invalid server Parameter");
            handleError(YMException.ErrorCode.INVALID_REQUEST);
        }
    }
}
