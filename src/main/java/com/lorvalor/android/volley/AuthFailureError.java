package com.lorvalor.android.volley;

import android.content.Intent;

/**
 * An authentication failure. It is the served Volley's AuthFailureError, which is what request headers and bodies
 * may throw.
 */
public class AuthFailureError extends com.android.volley.AuthFailureError {
    public AuthFailureError() {
    }

    public AuthFailureError(Intent intent) {
        super(intent);
    }

    public AuthFailureError(com.android.volley.NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(String message, Exception reason) {
        super(message, reason);
    }
}
