package com.lorvalor.android.volley;

/** Performs requests over the network (the served Volley's Network). */
public interface Network extends com.android.volley.Network {
}
