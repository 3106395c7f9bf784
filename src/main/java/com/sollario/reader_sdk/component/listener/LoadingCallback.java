package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told when a page's view has loaded (or updated), or why it failed.
 */
public interface LoadingCallback {
    void loaded(boolean updated);

    void failed(ContentException ex);
}
