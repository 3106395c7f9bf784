package com.sollario.reader_sdk.component.media;

import android.app.Activity;

import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.MediaObject;

/**
 * Opens a page's media (a link's video, image or page) for the reader, after the delay given.
 */
public interface IMediaLoader {
    void loadMediaObject(Activity activity, MediaObject mediaObject, ReaderLoadListener listener, long delayMillis);
}
