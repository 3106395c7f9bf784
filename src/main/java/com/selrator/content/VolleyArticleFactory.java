/*
 * Each subscription to createArticleRequest builds one request for the article's URL, ties it to
 * that subscription and adds it to the request queue, so nothing loads until something subscribes.
 * Subclasses supply the URL, and createVolleyRequest can be overridden to build another request.
 * Whichever answer comes first, content or error, is the only one delivered.
 */
package com.selrator.content;

import com.evrerel.flagship.json.NativeContent;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;

/**
 * Loads articles through the request queue, cached under their request URL. A load that may not
 * use the cache bypasses it.
 */
public abstract class VolleyArticleFactory implements ArticleFactory {

    private final RequestQueue requestQueue;

    public VolleyArticleFactory(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * The URL that loads the article named by the filter (its URL, or "slug/&lt;id&gt;").
     */
    public abstract String getArticleUrl(String filter, boolean isRefreshing);

    @Override
    public Observable<NativeContent> createArticleRequest(final String identifier, final boolean loadFromCache,
                                                          final boolean loadFromNetwork) {
        return Observable.create(new Observable.OnSubscribe<NativeContent>() {
            @Override
            public void call(Subscriber<? super NativeContent> subscriber) {
                // Not loading from cache counts as refreshing: loadFromCache false calls
                // getArticleUrl(identifier, true), and the request below is marked to bypass the
                // cache.
                String url = getArticleUrl(identifier, !loadFromCache);
                // There is one guard per request, shared by both listeners, so the first callback
                // claims delivery and any later one is dropped.
                AtomicBoolean cancellationFlag = new AtomicBoolean(false);
                ArticleRequest request = createVolleyRequest(subscriber, cancellationFlag, url, !loadFromCache, false);
                if (!loadFromCache) {
                    request.setShouldBypassCache(true);
                }
                // The listener is added before the request is queued, so it is already in place if
                // the subscriber unsubscribes while the request is running.
                subscriber.add(new UnsubscribeListener(request));
                requestQueue.add(request);
            }
        });
    }

    /**
     * The request for one article, cached under its URL, delivering its content (or its error) to
     * the subscriber once.
     */
    protected ArticleRequest createVolleyRequest(final Subscriber<? super NativeContent> subscriber,
                                                 final AtomicBoolean cancellationFlag,
                                                 String url,
                                                 boolean isUpdating,
                                                 boolean isPreRefreshBatch) {
        return new ArticleRequest(url, url, new Response.Listener<NativeContent>() {
            @Override
            public void onResponse(NativeContent response) {
                // compareAndSet lets the flag flip only once; the isUnsubscribed check skips
                // delivery to a gone subscriber, but the flag is used up anyway. The result is at
                // most one onNext followed by onCompleted.
                if (cancellationFlag.compareAndSet(false, true) && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (cancellationFlag.compareAndSet(false, true) && !subscriber.isUnsubscribed()) {
                    subscriber.onError(error);
                }
            }
        });
    }
}
