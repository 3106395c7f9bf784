/*
 * Requests one image with GET at low priority, decodes its body into a bitmap within the given
 * bounds, and hands it to the listener unless the request was cancelled first. Decoding goes
 * through ImageDecoder under a lock shared by all image decodes, and a failed or null decode
 * becomes a ParseError.
 */
package com.lorvalor.android.volley.toolbox;

import android.graphics.Bitmap;

import com.lorvalor.android.volley.DefaultRetryPolicy;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.ParseError;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.Response;

/** A request for a bitmap, decoded to fit the given bounds. */
@ImageRequestMarker
public class ImageRequest extends Request<Bitmap> {

    /**
     * With Volley's DefaultRetryPolicy, each retry adds timeout times multiplier, so the two
     * retries wait 3000 ms and then 9000 ms after the first 1000 ms.
     */
    private static final int IMAGE_TIMEOUT_MS = 1000;
    private static final int IMAGE_MAX_RETRIES = 2;
    private static final float IMAGE_BACKOFF_MULT = 2f;

    /**
     * Guards mListener, which cancel writes and deliverResponse reads, possibly on different
     * threads.
     */
    private final Object mLock = new Object();
    private Response.Listener<Bitmap> mListener;
    private final Bitmap.Config mDecodeConfig;
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
        mListener = listener;
        mDecodeConfig = decodeConfig;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // Decoding, including the file read for location entries, runs under
        // ImageDecoder.DECODE_LOCK, so requests decode one image at a time.
        synchronized (ImageDecoder.DECODE_LOCK) {
            try {
                Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.bytesOf(response), mMaxWidth, mMaxHeight,
                        mDecodeConfig);
                if (bitmap == null) {
                    // BitmapFactory returns null for data it cannot decode.
                    return Response.error(new ParseError(response));
                }
                return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception | OutOfMemoryError e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        Response.Listener<Bitmap> listener;
        synchronized (mLock) {
            // The listener is read under the lock and called outside it.
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
