package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationModel

/** Hears a tap on a notification of the list. */
interface NotificationClickListener {
    fun onNotificationClick(notification: NotificationModel)
}
