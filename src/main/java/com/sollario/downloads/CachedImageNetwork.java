package com.sollario.downloads;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;

/**
 * The Volley network of the download queues, with a larger byte pool for images and pages.
 */
public class CachedImageNetwork extends BasicNetwork {

    private static final int POOL_SIZE = 64 * 1024;

    public CachedImageNetwork(BaseHttpStack httpStack) {
        super(httpStack, new ByteArrayPool(POOL_SIZE));
    }
}
