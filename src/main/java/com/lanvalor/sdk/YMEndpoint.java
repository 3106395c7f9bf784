/*
 * Holds the two script URLs the SDK loads, with built-in defaults that can be overridden at
 * runtime; the values are static, so an override applies to the whole process.
 */
package com.lanvalor.sdk;

import android.webkit.URLUtil;

public class YMEndpoint {

    private static final String TAG = YMEndpoint.class.getSimpleName();
    private static String JSSDKEndpoint = "https://static.lanvalor.com/ym.native.js";
    private static String YMMRAIDEndpoint = "https://static.lanvalor.com/ymmraid.min.js";

    public static String getJSSDKEndpoint() {
        return JSSDKEndpoint;
    }

    public static String getYMRAIDEndpoint() {
        return YMMRAIDEndpoint;
    }
    public static void setJSSDKEndpoint(String endpoint) {
        // URLUtil.isValidUrl gates the override; a rejected URL is only logged and the previous
        // endpoint stays in use, and setYMRAIDEndPoint follows the same rule.
        if (URLUtil.isValidUrl(endpoint)) {
            JSSDKEndpoint = endpoint;
        } else {
            YMLogger.w(TAG, "Attempted to override JS SDK Endpoint with invalid url - " + endpoint);
        }

    }

    public static void setYMRAIDEndPoint(String endpoint) {
        if (URLUtil.isValidUrl(endpoint)) {
            YMMRAIDEndpoint = endpoint;
        } else {
            YMLogger.w(TAG, "Attempted to override YMMRAID Endpoint with invalid url - " + endpoint);
        }
    }
}
