/*
 * Stand-in (part A) for an error of the push SDK.
 */
package com.pushly.android.models;

public class PNError {
    private final String message;

    public PNError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
