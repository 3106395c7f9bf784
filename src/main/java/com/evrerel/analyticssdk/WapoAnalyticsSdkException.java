/*
 * Unchecked exception that the SDK's initialization and analytics-access checks throw, carrying
 * only a message.
 */
package com.evrerel.analyticssdk;

public final class WapoAnalyticsSdkException extends RuntimeException {
    public WapoAnalyticsSdkException(String s) {
        super(s);
    }
}
