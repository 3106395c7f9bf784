// Stand-in for a vendor fork of Volley's toolbox (the fork isn't published): the request queue is stock Volley's.
package com.android.volley.toolbox.tribune;

import android.content.Context;

import com.android.volley.RequestQueue;

public final class Volley {
    private Volley() {
    }

    public static RequestQueue newRequestQueue(Context context) {
        return com.android.volley.toolbox.Volley.newRequestQueue(context);
    }
}
