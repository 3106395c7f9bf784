package com.evrerel.flagship.content.notifications

import java.util.Date

/** A notification of the alerts list: its title, time, story and image. */
data class NotificationModel(
    val title: String?,
    val time: Date,
    val url: String?,
    val notificationData: NotificationData,
    val imageUrl: String?
)
