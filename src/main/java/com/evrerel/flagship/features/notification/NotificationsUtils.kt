package com.evrerel.flagship.features.notification

import androidx.lifecycle.MutableLiveData
import com.evrerel.flagship.content.notifications.NotificationModel

/** The stored alerts, posted again each time one is received, for the screens that list them. */
object NotificationsUtils {
    @JvmField
    val notificationRecivedListener = MutableLiveData<List<NotificationModel>>()
}
