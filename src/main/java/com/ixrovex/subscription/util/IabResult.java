/*
 * Wraps a store response code with a readable message. Success means exactly code 0, so every
 * other code, user cancel included, counts as failure.
 */
package com.ixrovex.subscription.util;

/**
 * The outcome of a store billing operation: the store's response code (0 is OK, 3 billing unavailable, 7 item
 * already owned) and a message.
 */
public class IabResult {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message becomes "response 3" for code 3; otherwise the code is appended,
        // so "Busy" with 7 gives "Busy (response: 7)".
        this.message = message == null || message.trim().length() == 0
                ? "response " + response : message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
