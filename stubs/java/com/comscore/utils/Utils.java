// Stand-in for the 3.x audience-measurement SDK's string helper (see comScore).
package com.comscore.utils;

public final class Utils {
    private Utils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
