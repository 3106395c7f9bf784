package com.lorvalor.android.volley;

/** Retry policy of a request (the served Volley's RetryPolicy). */
public interface RetryPolicy extends com.android.volley.RetryPolicy {
}
