/*
 * Links an Rx Subscription to a network request so that unsubscribing cancels the request; the
 * volatile flag makes that state visible across threads.
 */
package com.selrator.content;

import com.lorvalor.android.volley.Request;

import rx.Subscription;

class UnsubscribeListener implements Subscription {
    private volatile boolean isUnsibscribed = false;
    private final Request<?> request;
    UnsubscribeListener(Request<?> request) {
        this.request = request;
    }
    @Override
    public boolean isUnsubscribed() {
        return isUnsibscribed;
    }

    @Override
    public void unsubscribe() {
        isUnsibscribed = true;
        request.cancel();
    }
}
