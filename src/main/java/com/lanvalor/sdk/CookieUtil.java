package com.lanvalor.sdk;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Configures cookies (used for calling APIs)
 */
public class CookieUtil {
    private static String TAG = CookieUtil.class.getSimpleName();

    /**
     * Configures the current version of cookies
     *
     * @param browser the current browser
     */
    public static void configure(WebView browser) {
        // setAcceptThirdPartyCookies exists only from API 21. Older versions only log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptThirdPartyCookies(browser, true);
        } else {
            YMLogger.i(TAG, "API is below 21, unable to use CookieManager");
        }
    }
}
