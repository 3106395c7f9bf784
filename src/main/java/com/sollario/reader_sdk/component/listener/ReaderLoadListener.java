package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told whether the reader opened.
 */
public interface ReaderLoadListener {
    void loaded();

    void failed(ContentException ex);
}
