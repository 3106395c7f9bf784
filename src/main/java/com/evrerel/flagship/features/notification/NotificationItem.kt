/*
 * Wraps a NotificationModel as a text-only adapter item whose id is the notification data id,
 * converted with toLong.
 */
package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationModel

class NotificationItem(val model: NotificationModel) : NotificationAdapterItem {

    public override fun getId(): Long {
        return model.notificationData.id.toLong()
    }
}
