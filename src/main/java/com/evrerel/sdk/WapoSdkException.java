/*
 * Unchecked exception WapoSDK throws when its initialization state is wrong.
 */
package com.evrerel.sdk;

public final class WapoSdkException extends RuntimeException {

    public WapoSdkException(String message) {
        super(message);
    }

}
