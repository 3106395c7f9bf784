/*
 * Each subscription to createPageRequest builds a fresh CustomSectionRequest from the URL, section
 * name, subscriber and new-page flag, ties it to the subscription and adds it to the request
 * queue. Nothing is requested until something subscribes, and each subscriber gets its own
 * request.
 */
package com.selrator.content;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.lorvalor.android.volley.RequestQueue;

import rx.Observable;
import rx.Subscriber;

/**
 * Loads section pages through the request queue; unsubscribing cancels the request.
 */
public class VolleyPageFactory extends BasePageFactory {

    private final RequestQueue requestQueue;

    public VolleyPageFactory(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public Observable<PageBuilderAPIResponse> createPageRequest(final String sectionName, final String url,
                                                                final boolean isNewPage) {
        return Observable.create(new Observable.OnSubscribe<PageBuilderAPIResponse>() {
            @Override
            public void call(Subscriber<? super PageBuilderAPIResponse> subscriber) {
                CustomSectionRequest request = new CustomSectionRequest(url, sectionName, subscriber, isNewPage);
                subscriber.add(new UnsubscribeListener(request));
                requestQueue.add(request);
            }
        });
    }
}
