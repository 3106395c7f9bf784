package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told when a screen's or a view's content has loaded (updated: whether it was new content) or
 * failed.
 */
public interface LoadingCallback {
    void loaded(boolean updated);

    void failed(ContentException ex);
}
