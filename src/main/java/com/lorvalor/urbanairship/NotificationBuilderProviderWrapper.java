package com.lorvalor.urbanairship;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.ImageLoader;

import rx.Observable;

/**
 * Wraps another NotificationBuilderProvider for one notification. Every getter passes through to
 * the wrapped provider except the two receiver getters, which send read and save actions to
 * ProxyReceiver. For a WEB payload the save receiver getter returns null.
 */
public final class NotificationBuilderProviderWrapper implements NotificationBuilderProvider {
    /**
     * Provider that every getter other than the receiver getters delegates to.
     */
    private final NotificationBuilderProvider source;
    /**
     * Notification whose type decides the save receiver; it may be null, which is handled like a
     * non-WEB payload.
     */
    private final NotificationData payload;

    public NotificationBuilderProviderWrapper(NotificationBuilderProvider source, NotificationData payload) {
        this.source = source;
        this.payload = payload;
    }

    @Override
    public int getLargePushIcon() {
        return source.getLargePushIcon();
    }

    @Override
    public ImageLoader getImageLoader() {
        return source.getImageLoader();
    }

    @Override
    public RequestQueue getRequestQueue() {
        return source.getRequestQueue();
    }

    @Override
    public Observable<NotificationData> getArticleDataHolder(String storyUrl) {
        return source.getArticleDataHolder(storyUrl);
    }

    @Override
    public Class<?> getMainActivity() {
        return source.getMainActivity();
    }

    @Override
    public int getPushIcon() {
        return source.getPushIcon();
    }

    @Override
    public int getReadActionButtonResId() {
        return source.getReadActionButtonResId();
    }

    @Override
    public Class<?> getReadArticleReceiver() {
        return ProxyReceiver.class;
    }

    @Override
    public int getSaveActionButtonResId() {
        return source.getSaveActionButtonResId();
    }

    @Override
    public Class<?> getSaveArticleReceiver() {
        // A null payload, or any type other than "WEB" (compared case-sensitively), still gets
        // ProxyReceiver.
        if (payload != null && "WEB".equals(payload.getType())) {
            return null;
        }
        return ProxyReceiver.class;
    }
}
