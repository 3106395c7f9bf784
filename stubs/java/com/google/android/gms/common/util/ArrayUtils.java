/*
 * Stand-in (part A) for Play services' array helpers (Play services can't be had here).
 */
package com.google.android.gms.common.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> boolean contains(T[] array, T value) {
        if (array != null) {
            for (T element : array) {
                if (element == null ? value == null : element.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
