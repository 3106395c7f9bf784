/*
 * Builds JavaScript statements that ad web content can run to fill fields on window.ymmraid:
 * location data, the page view id and a device information object. The location and device
 * builders substitute values into fixed string templates, and the page view builder quotes its
 * value with JSONObject.quote.
 */
package com.lanvalor.sdk.ymraid;

import android.location.Location;
import android.support.annotation.NonNull;

import com.lanvalor.sdk.SystemInformation;
import com.lanvalor.sdk.Lanvalor;

import org.json.JSONObject;

public class YMRAIDCommand {

    /**
     * A null location returns an empty string. Latitude and longitude are written through string
     * concatenation, so 37.5 becomes "37.5" inside the quoted JSON value, and the provider name is
     * inserted as it is.
     */
    public static String buildSetLocationJavascript(@NonNull Location location) {
        if (location == null) {
            return "";
        }

        String template = "window.ymmraid['locationData']={" +
                "\"lat\":\"<LATITUDE>\"," +
                "\"lon\":\"<LONGITUDE>\"," +
                "\"provider\":\"<PROVIDER>\"" +
                "}";
        return template
                .replace("<LATITUDE>", location.getLatitude() + "")
                .replace("<LONGITUDE>", location.getLongitude() + "")
                .replace("<PROVIDER>", location.getProvider());
    }

    /**
     * String.valueOf turns a null id into the text null, so null produces
     * window.ymmraid.pageViewId="null". JSONObject.quote escapes embedded quotes, so ab"c becomes
     * "ab\"c".
     */
    public static String buildSetPageViewIdCommand(String pageViewId) {
        return "window.ymmraid.pageViewId=" + JSONObject.quote(String.valueOf(pageViewId));
    }

    /**
     * Each placeholder appears once in the template, so each replace call fills exactly one slot.
     * String.replace throws NullPointerException for a null replacement, so every getter used
     * below must return a non-null string.
     */
    public static String buildSystemInformationJavascript(SystemInformation systemInformation) {
        String template = "window.ymmraid['deviceInformation']={\n" +
                "  \"ymaid\":\"<YM_APP_ID>\"," +
                "  \"bndl\":\"<BUNDLE_ID>\"," +
                "  \"bndv\":\"<BUNDLE_VERSION>\"," +
                "  \"osv\":\"<OS_VERSION>\"," +
                "  \"sysn\":\"<OS_NAME>\"," +
                "  \"devm\":\"<DEVICE_MODEL>\"," +
                "  \"vid\":\"<VENDOR_ID>\"," +
                "  \"lang\":\"<LANGUAGE>\"," +
                "  \"locl\":\"<LOCALE>\"," +
                "  \"idfa\":\"<IDFA>\"," +
                "  \"lmt\":\"<LIMIT_TRACKING>\"," +
                "  \"ymsv\":\"<YM_SDK_VERSION>\"," +
                "  \"os\":\"Android\"," +
                "  \"scrd\":\"<SCREEN_DENSITY>\"," +
                "  \"w\":\"<SCREEN_WIDTH>\"," +
                "  \"h\":\"<SCREEN_HEIGHT>\"" +
                "}";
        // Every value ends up as a JSON string. The limit flag becomes "true" or "false", and a
        // screen width of 1080 becomes "1080". "os" is always "Android", and "ymsv" comes from
        // Lanvalor.getVersion().
        return template.replace("<YM_APP_ID>", systemInformation.getLanvalorApplicationID())
                .replace("<BUNDLE_ID>", systemInformation.getAppBundleId())
                .replace("<BUNDLE_VERSION>", systemInformation.getAppBundleVersion())
                .replace("<OS_VERSION>", systemInformation.getOSVersion())
                .replace("<OS_NAME>", systemInformation.getOSName())
                .replace("<DEVICE_MODEL>", systemInformation.getDeviceModel())
                .replace("<VENDOR_ID>", systemInformation.getVendorId())
                .replace("<LANGUAGE>", systemInformation.getLanguage())
                .replace("<LOCALE>", systemInformation.getLocale())
                .replace("<IDFA>", systemInformation.getIDFA())
                .replace("<LIMIT_TRACKING>", systemInformation.isLimitAdTrackingEnabled()?"true":"false")
                .replace("<YM_SDK_VERSION>", Lanvalor.getVersion())
                .replace("<SCREEN_DENSITY>", systemInformation.getScreenDensity() + "")
                .replace("<SCREEN_WIDTH>", systemInformation.getScreenWidth() + "")
                .replace("<SCREEN_HEIGHT>", systemInformation.getScreenHeight() + "");
    }
}
