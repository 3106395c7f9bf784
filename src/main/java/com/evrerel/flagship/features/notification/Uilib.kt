package com.evrerel.flagship.features.notification

import android.content.Context
import android.text.format.DateUtils
import androidx.annotation.ColorRes
import java.text.SimpleDateFormat
import java.util.Date
import com.lorvalor.android.notifications.R

/**
 * Four variants: shown and new items each get a day and a night background.
 */
@ColorRes
fun getNotificationItemBgColorRes(nightMode: Boolean, shown: Boolean): Int {
    if (shown) {
        return if (nightMode)
            R.color.notification_item_shown_night
        else
            R.color.notification_item_shown
    } else {
        return if (nightMode)
            R.color.notification_item_new_night
        else
            R.color.notification_item_new
    }
}

/**
 * Returns a resource id, not a resolved color.
 */
@ColorRes
fun getTextColorRes(nightMode: Boolean): Int {
    if (nightMode) {
        return R.color.notifications_text_color_night
    } else {
        return R.color.notifications_text_color
    }
}

/**
 * When a notification came, as the list shows it: "Just now" within a minute, "5 minutes ago" and the like within a
 * day, else the date in format. Null for no time (0).
 */
fun getTimeToBeDisplayed(time: Long, format: SimpleDateFormat, context: Context): String? {
    if (time <= 0) {
        return null
    }
    val ago = System.currentTimeMillis() - time
    return when {
        ago in 0 until DateUtils.MINUTE_IN_MILLIS -> "Just now"
        ago in 0 until DateUtils.DAY_IN_MILLIS ->
            DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
        else -> format.format(Date(time))
    }
}
