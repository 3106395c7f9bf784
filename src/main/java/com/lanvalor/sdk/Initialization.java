package com.lanvalor.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class which manages initialization of the Lanvalor SDK.
 */
public class Initialization {
    private static final String TAG = Initialization.class.getSimpleName();

    // whether ads are enabled globally
    private static boolean adsEnabled = false;

    // whether a service request to initialize has succeeded, allowing further service requests to proceed.
    private static boolean isInitialized = false;

    /**
     * False until a response reports adsEnabled equal to 1. Any other value disables ads.
     */
    public static boolean areAdsEnabled() {
        return adsEnabled;
    }

    /**
     * The URL for a initialization request.
     *
     * @return The formatted URL
     */
    public static String getUrl() {
        String url =
                "https://static.lanvalor.com/sdk/data/<VERSION>/android/<APP_ID>"
                        .replace("<VERSION>", "4.0")
                        .replace("<APP_ID>", Lanvalor.getAppId());

        return url;
    }

    /**
     * Updates global state from JSON response received.
     *
     * @param responseJSON A response from an initialization API call.
     */
    public static void handleResponse(String responseJSON) {
        try {
            JSONObject jsonObject = new JSONObject(responseJSON);

            // A missing or non-integer adsEnabled throws JSONException, leaving both flags
            // unchanged. Endpoints are optional.
            int adsEnabledInt = jsonObject.getInt("adsEnabled");
            adsEnabled = (adsEnabledInt == 1);

            if (jsonObject.has("ymmraid")) {
                YMEndpoint.setYMRAIDEndPoint(jsonObject.getString("ymmraid"));
            }

            if (jsonObject.has("jssdk")) {
                YMEndpoint.setJSSDKEndpoint(jsonObject.getString("jssdk"));
            }

            // at this point, we've set all configurable data, so response was valid
            isInitialized = true;
        } catch (JSONException e) {
            YMLogger.w(TAG, "Initialization Response is invalid - " + responseJSON);
        }
    }

    /**
     * Returns whether this utility class controls a global state for the SDK which has been initialized.
     *
     * @return True if initialized, otherwise false.
     */
    public static boolean isInitialized() {
        return isInitialized;
    }
}
