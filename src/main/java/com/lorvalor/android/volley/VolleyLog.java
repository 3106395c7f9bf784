package com.lorvalor.android.volley;

/** Volley's logging helpers, under this layer's name. */
public class VolleyLog extends com.android.volley.VolleyLog {
}
