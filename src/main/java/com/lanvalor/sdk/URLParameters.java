package com.lanvalor.sdk;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is meant to be a helper class to abstract URL query parameters.
 */
public class URLParameters {
    private static final String TAG = URLParameters.class.getSimpleName();
    private Map<String, String> valuePairs;

    /**
     * Holds decoded keys in first-seen order.
     */
    private URLParameters(Map<String, String> valuePairs) {
        this.valuePairs = valuePairs;
    }

    /**
     * Builds an instance of URLParameters to retrieve keys / value pairs from
     * @param query URL query that we should build parameters from
     * @return URLParameters instance that can be used to grab keys / value pairs from
     * @throws UnsupportedEncodingException Thrown if error occurs with UTF-8 URL decoding
     */
    public static URLParameters build(@NonNull String query) throws UnsupportedEncodingException {
        Map<String, String> valuePairs = new LinkedHashMap<String, String>();
        // A null query yields an empty parameter set, so every lookup returns "not_found".
        if (query == null) {
            YMLogger.v(TAG, "Cannot build from null query");
        } else {
            String[] paramValuePairs = query.split("&");
            for (String paramValuePair : paramValuePairs) {
                // The split is on the first '=' only, so "a=b=c" maps a to "b=c". Pairs with no
                // '=' are dropped silently, while "a=" maps a to "".
                int index = paramValuePair.indexOf("=");
                if (index != -1) {
                    // URLDecoder turns '+' into a space. A malformed % escape throws
                    // IllegalArgumentException, which propagates to the caller.
                    String key = URLDecoder.decode(paramValuePair.substring(0, index), "UTF-8");
                    if (key != null && !key.isEmpty()) {
                        String value = URLDecoder.decode(paramValuePair.substring(index + 1), "UTF-8");
                        if (value == null ) {
                            value = "";
                        }
                        // With a duplicate key the later value wins, but the key keeps its first
                        // position.
                        valuePairs.put(key, value);
                    } else {
                        YMLogger.v(TAG, "Invalid key in query, ignoring");
                    }
                }
            }
        }

        return new URLParameters(valuePairs);
    }

    /**
     * Gets the value corresponding to the key in the url if it exists.
     * @param key Key to obtain it's value.  This is a URL parameter.
     * @return Value of key in the url if it exists or "not_found" if it doesn't
     */
    public String getValue(String key) {
        // "not_found" is a sentinel, so a parameter whose real value is "not_found" cannot be told
        // apart from an absent one.
        if (valuePairs.containsKey(key)) {
            return valuePairs.get(key);
        } else {
            return "not_found";
        }
    }


}
