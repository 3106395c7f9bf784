package com.lanvalor.sdk.ymraid;

import com.lanvalor.sdk.YMLogger;

import org.json.JSONObject;

/**
 * Hears the YMRAID commands of the ad page, as parsed by YMRAIDParser.
 */
public interface YMRAIDListener {
    void onAdClicked();

    void onAdFailed(String message);

    void onAdLoaded();

    void onContextUpdate(JSONObject json);

    void onLogMessagedReceived(String message, YMLogger.LogLevel level);

    void onResize(int width, int height);
}
