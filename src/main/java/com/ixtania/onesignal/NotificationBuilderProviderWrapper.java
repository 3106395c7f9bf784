/*
 * Wraps another NotificationBuilderProvider and forwards icons, button resources, the request
 * queue, the image loader and article lookup to it unchanged. Only the two action-receiver classes
 * are replaced: both point at OSProxyReceiver, so notification actions pass through that proxy
 * first. The one exception depends on the payload given at construction: a payload of type "WEB"
 * gets no save receiver.
 */
package com.ixtania.onesignal;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.ImageLoader;

import rx.Observable;

public class NotificationBuilderProviderWrapper implements NotificationBuilderProvider {
    private final NotificationBuilderProvider source;
    /**
     * May be null; only getSaveArticleReceiver reads it.
     */
    private final NotificationData payload;

    public NotificationBuilderProviderWrapper(NotificationBuilderProvider source, NotificationData payload) {
        this.source = source;
        this.payload = payload;
    }

    @Override
    public Class<?> getMainActivity() {
        return source.getMainActivity();
    }

    @Override
    public Class<?> getSaveArticleReceiver() {
        // A null payload, or any type other than the exact, case-sensitive "WEB", falls through to
        // the proxy receiver.
        if ( payload != null && "WEB".equals(payload.getType() ) ) {
            return null;
        }

        return OSProxyReceiver.class;
    }

    @Override
    public Class<?> getReadArticleReceiver() {
        // Unlike the save receiver, this ignores the payload and always returns the proxy.
        return OSProxyReceiver.class;
    }

    @Override
    public RequestQueue getRequestQueue() {
        return source.getRequestQueue();
    }

    @Override
    public ImageLoader getImageLoader() {
        return source.getImageLoader();
    }

    @Override
    public int getSaveActionButtonResId() {
        return source.getSaveActionButtonResId();
    }

    @Override
    public int getReadActionButtonResId() {
        return source.getReadActionButtonResId();
    }

    @Override
    public int getPushIcon() {
        return source.getPushIcon();
    }

    @Override
    public int getLargePushIcon() {
        return source.getLargePushIcon();
    }

    @Override
    public Observable<NotificationData> getArticleDataHolder(String link) {
        // The article lookup is delegated as-is; the wrapper adds no filtering or caching.
        return source.getArticleDataHolder(link);
    }
}
