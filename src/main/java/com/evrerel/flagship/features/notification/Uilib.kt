package com.evrerel.flagship.features.notification

import androidx.annotation.ColorRes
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
