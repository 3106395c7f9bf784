// Stand-in for the data-layer SDK's helper (the SDK can't be had here): a map as a JSON string.
package com.meldelio;

import org.json.JSONObject;

import java.util.HashMap;

public final class Utils {
    private Utils() {
    }

    public static String toJSONString(HashMap<String, Object> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
