package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationData
import com.lorvalor.android.volley.RequestQueue
import com.lorvalor.android.volley.toolbox.ImageLoader
import rx.Observable

/** What the push notifications are built with: icons, the activity and receivers they open, loaders. */
interface NotificationBuilderProvider {
    fun getLargePushIcon(): Int
    fun getPushIcon(): Int
    fun getMainActivity(): Class<*>?
    fun getReadActionButtonResId(): Int
    fun getSaveActionButtonResId(): Int
    fun getReadArticleReceiver(): Class<*>
    fun getSaveArticleReceiver(): Class<*>?
    fun getImageLoader(): ImageLoader
    fun getRequestQueue(): RequestQueue
    /** The notification data of a story, read from its article. */
    fun getArticleDataHolder(storyUrl: String): Observable<NotificationData>
}
