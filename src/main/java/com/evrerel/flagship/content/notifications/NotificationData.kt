package com.evrerel.flagship.content.notifications

import java.io.Serializable

/**
 * A push notification as the alerts keep it: what it shows (headline, kicker, image), the story it opens, its
 * kind, its ids, when it came and whether it was read.
 */
data class NotificationData(var headline: String?) : Serializable {
    var kicker: String? = null
    var imageUrl: String? = null
    var storyUrl: String? = null
    var type: String? = null
    var notifId: String? = null
    var id: Int = 0
    var timestamp: String? = null
    var topic: String? = null
    var isRead: Boolean = false
}
