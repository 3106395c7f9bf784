/*
 * Adapts the Volley library's BasicNetwork to this package's Network interface, and each
 * constructor casts its stack to the library type that the superclass constructor takes.
 */
package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.Network;

/** The served Volley's network over an {@link HttpStack}. */
public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork implements Network {

    public BasicNetwork(HttpStack httpStack) {
        super((com.android.volley.toolbox.HttpStack) httpStack);
    }

    public BasicNetwork(HurlStack httpStack) {
        super((com.android.volley.toolbox.BaseHttpStack) httpStack);
    }
}
