package com.sollario.reader_sdk.component.embedding;

import android.content.Context;
import android.view.View;

import com.sollario.reader_sdk.component.object.content.MediaObject;

/**
 * Makes the views that play a page's embedded media in the reader (e.g. a video in a lightbox);
 * null when it has none for the media, which is then opened outside the reader.
 */
public interface IEmbeddingManager {
    View getLightboxVideoPlayerEmbed(Context context, MediaObject mediaObject);
}
