package com.lorvalor.android.volley;

/** The connection or the socket timed out. */
public class TimeoutError extends VolleyError {
}
