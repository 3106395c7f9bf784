/*
 * Image variant of an adapter item for a NotificationModel, its id taken from the notification
 * data id with toLong.
 */
package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationModel

class NotificationItemImage(val model: NotificationModel) : NotificationAdapterItem {

    public override fun getId(): Long {
        return model.notificationData.id.toLong()
    }

}
