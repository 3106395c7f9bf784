/*
 * Callback for a cache key request: cacheKeyObtained gets the key, and failed gets the
 * ContentException.
 */
package com.sollario.configlib.util;

import com.sollario.configlib.model.CacheKeyModel;
import com.sollario.reader_sdk.component.object.content.ContentException;

public interface CacheKeyListener {
    void cacheKeyObtained(CacheKeyModel cacheKey);

    void failed(ContentException ex);
}
