package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * A listener that is told when its work failed.
 */
public interface BaseListener {
    void failed(ContentException ex);
}
