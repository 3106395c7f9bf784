/*
 * Prefetches one image through the image loader at low priority, bounded to maxImageSize in both
 * width and height. canRun skips the task when the image is cached or the ContentManager refuses
 * it. run turns the loader's callbacks into an Observable that only completes, starts the load on
 * the main thread, and blocks the calling thread until completion.
 */
package com.selrator.content.tasks;

import com.selrator.content.ContentManager;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class DownloadImageTask extends TaskProcessor.Task {
    private AnimatedImageLoader imageLoader;
    private final String imageUrl;
    private final int maxImageSize;
    private final ContentManager contentManager;

    public DownloadImageTask(ContentManager contentManager, AnimatedImageLoader imageLoader, String imageUrl, int priority, int maxImageSize) {
        super("BG/get image " + imageUrl, priority);
        this.imageLoader = imageLoader;
        this.imageUrl = imageUrl;
        this.maxImageSize = maxImageSize;
        this.contentManager = contentManager;
    }

    @Override
    public boolean canRun() {
        // only run if
        // 1. we are not already cached
        // 2. We can run the content manager sync
        return !contentManager.isCached(imageUrl) && contentManager.canRun(this);
    }

    @Override
    public void run() {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                imageLoader.get(imageUrl, new AnimatedImageLoader.AnimatedImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error completes the stream instead of failing it, so the blocking
                        // wait simply ends.
                        if (!subscriber.isUnsubscribed()) subscriber.onCompleted();
                    }

                    @Override
                    public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                        // An immediate callback with no data is a cache miss while the load is
                        // still pending, so waiting continues. Data present, or any later
                        // callback, ends the wait.
                        if ((response.getData() != null || !isImmediate) && !subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }
                }, maxImageSize, maxImageSize, Request.Priority.LOW);

            }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .toBlocking()
        .singleOrDefault(null);
    }

    @Override
    public String toString() {
        return "BG task download image: " + imageUrl;
    }
}
