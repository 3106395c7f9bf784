/*
 * Callback that receives one boolean saying whether an operation succeeded.
 */
package com.cyvarix.next.util;

public interface IsSucceededCallback {
    void informIsSuccessful(boolean isSucessful);
}
