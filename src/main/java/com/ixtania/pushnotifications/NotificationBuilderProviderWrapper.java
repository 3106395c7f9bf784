/*
 * Wraps another NotificationBuilderProvider and passes each getter straight through to it, except
 * the two receiver getters. Both read and save actions are routed to
 * PushNotificationProxyReceiver. The exception is that no save receiver is returned for a payload
 * whose type is "WEB". PushNotificationFactory builds one of these per payload. The proxy then
 * resolves the final target from the unwrapped provider held by PushNotificationService.
 */
package com.ixtania.pushnotifications;

import com.evrerel.flagship.content.notifications.NotificationData;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.ImageLoader;

import rx.Observable;

public class NotificationBuilderProviderWrapper implements NotificationBuilderProvider {

    private final NotificationBuilderProvider source;
    /**
     * May be null; in that case the save action is still routed to the proxy.
     */
    private final NotificationData payload;

    public NotificationBuilderProviderWrapper(NotificationBuilderProvider source, NotificationData payload) {
        this.source = source;
        this.payload = payload;
    }

    @Override
    public Observable<NotificationData> getArticleDataHolder(String url) {
        return source.getArticleDataHolder(url);
    }

    @Override
    public ImageLoader getImageLoader() {
        return source.getImageLoader();
    }

    @Override
    public int getLargePushIcon() {
        return source.getLargePushIcon();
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
        return PushNotificationProxyReceiver.class;
    }

    @Override
    public RequestQueue getRequestQueue() {
        return source.getRequestQueue();
    }

    @Override
    public int getSaveActionButtonResId() {
        return source.getSaveActionButtonResId();
    }

    @Override
    public Class<?> getSaveArticleReceiver() {
        if (payload != null && "WEB".equals(payload.getType())) {
            return null; // forbid storing of WEB notifications
        } else {
            return PushNotificationProxyReceiver.class;
        }
    }
}
