/*
 * Posts to the main thread, after the given delay, an ACTION_VIEW intent for the media object's
 * URI. The listener hears loaded once startActivity returns, or failed on any error. When there is
 * no listener, the error goes to ReaderManager.reportError instead.
 */
package com.sollario.reader_sdk.component.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.MediaObject;

/**
 * Opens a media object's target (else its file) with the app that views it.
 */
public class PSMediaLoader implements IMediaLoader {
    private static final String TAG = "PSMediaLoader";

    @Override
    public void loadMediaObject(final Activity activity, final MediaObject mediaObject, final ReaderLoadListener listener, long delayMillis) {
        // The work always runs on the main looper, whatever thread calls this; activity and
        // mediaObject are read only when the delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // An empty or null target falls back to the media object's file.
                String uri = !TextUtils.isEmpty(mediaObject.getTarget()) ? mediaObject.getTarget() : mediaObject.getFile();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                if (listener != null) listener.loaded();
            } catch (Throwable t) {
                // Any throwable, including a missing viewer app or a null URI, is wrapped as
                // EXCEPTION.
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
                if (listener != null) listener.failed(ex);
                else ReaderManager.reportError(ex);
            }
        }, delayMillis);
    }
}
