/*
 * Single-method callback that hands a boolean result back to its caller.
 */
package com.ixrovex.universalnews.util;

public interface GenericBooleanCallback {
    void postResult(boolean value);
}
