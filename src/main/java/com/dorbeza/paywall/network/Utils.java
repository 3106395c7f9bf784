package com.dorbeza.paywall.network;

import com.dorbeza.paywall.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the account API: the partner token, the server time, the social sign-on URL and the
 * reading of subscription levels.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The MD5 of the time and the pass phrase joined, as lower-case hex.
     */
    public static String md5Hash(String serverTime, String passPhrase) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest((serverTime + passPhrase).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /**
     * Now, in UTC, as the account API reads it (2026-12-16T08:30:00).
     */
    public static String getServerTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * The social sign-on page: the base (ending in its query's "?" or "&amp;") with the callback,
     * the time, the partner token, the product and the provider.
     */
    public static String getSSOURL(String base, String callbackUrl, String serverTime, String providerId) {
        try {
            String token;
            try {
                token = md5Hash(serverTime, Constants.PASS_PHRASE_VALUE);
            } catch (NoSuchAlgorithmException e) {
                token = "";
            }
            return base + "callbackUrl=" + URLEncoder.encode(callbackUrl == null ? "" : callbackUrl, "UTF-8")
                    + "&date_time=" + URLEncoder.encode(serverTime, "UTF-8")
                    + "&partner_token=" + token
                    + "&product_code=" + URLEncoder.encode(Constants.PRODUCT_CODE_VALUE, "UTF-8")
                    + "&providerId=" + providerId;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether any of the levels gives access (anything but empty or "NONE").
     */
    public static boolean hasValidSubscriptionLevel(String[] levels) {
        return getSubscriptionType(levels) != null;
    }

    /**
     * The first level that gives access, upper case; null when none does.
     */
    public static String getSubscriptionType(String[] levels) {
        if (levels != null) {
            for (String level : levels) {
                if (level != null && !level.trim().isEmpty() && !"NONE".equalsIgnoreCase(level.trim())) {
                    return level.trim().toUpperCase(Locale.US);
                }
            }
        }
        return null;
    }
}
