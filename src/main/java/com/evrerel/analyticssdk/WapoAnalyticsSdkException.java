package com.evrerel.analyticssdk;

/**
 * Thrown when the analytics SDK is used out of order (not initialized, or analytics asked for while disabled).
 */
public class WapoAnalyticsSdkException extends RuntimeException {
    public WapoAnalyticsSdkException(String message) {
        super(message);
    }
}
