/*
 * Single no-argument action with no return value, invoked through run.
 */
package com.ixrovex.subscription.util;

public interface Callback {
    void run();
}
