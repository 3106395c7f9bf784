/*
 * Single-method callback that reports a boolean authorization result.
 */
package com.ixrovex.universalnews.util;

public interface IsAuthorizedCallback {
    void informIsAuthorized(boolean isAuthorized);
}
