package com.selrator.content;

import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Helpers of the content layer.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Loads an image into the image cache. Emits one null and completes when the image is there or
     * could not be had, so a missing image doesn't stop the page it belongs to.
     */
    public static Observable<Void> prefetchVolleyImage(final String url, final AnimatedImageLoader imageLoader,
                                                       final int maxImageSize) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                imageLoader.get(url, new AnimatedImageLoader.AnimatedImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        done(subscriber);
                    }

                    @Override
                    public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                        if (response.getData() != null || !isImmediate) {
                            done(subscriber);
                        }
                    }
                }, maxImageSize, maxImageSize, Request.Priority.LOW);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private static void done(Subscriber<? super Void> subscriber) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(null);
            subscriber.onCompleted();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // nothing to do
            }
        }
    }

    /**
     * The charset named in a Content-Type header ("text/html; charset=ISO-8859-1"), else the
     * default. A charset the platform doesn't know also gives the default.
     */
    public static String getCharSetOrDefault(String contentType, String defaultCharset) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    String name = pair[1].trim().replace("\"", "");
                    try {
                        if (Charset.isSupported(name)) {
                            return name;
                        }
                    } catch (IllegalArgumentException ignore) {
                        // an illegal name falls through to the default
                    }
                }
            }
        }
        return defaultCharset;
    }
}
