/*
 * Exposes the stored alerts as Rx streams: the recent list, a display model for each alert, and
 * read, delete and clear-all operations that complete as Observable<Void>. It also holds the
 * alerts screen's launch count and first-launch flag.
 */
package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationData
import com.evrerel.flagship.content.notifications.NotificationModel
import rx.Observable

/** The alerts received: the recent ones, read and deleted, and the alerts screen's launch state. */
interface AlertManager {
    fun getRecentNotifications(): Observable<List<NotificationData>>
    /**
     * This can return null, and the notifications screen then leaves that alert out of its list.
     */
    fun getNotificationModel(notificationData: NotificationData): Observable<NotificationModel>?
    fun readNotifications(notifications: List<NotificationData>): Observable<Void>
    fun deleteNotification(notification: NotificationData): Observable<Void>
    fun clearAllNotifications(): Observable<Void>
    fun getAlertLaunchCount(): Int
    fun setAlertLaunchCount(count: Int)
    fun isFirstLaunch(): Boolean
    fun setFirstLaunch(firstLaunch: Boolean)
    fun trackTapBackToAlerts()
}
