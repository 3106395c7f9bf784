/*
 * Binds one notification to a reused image row. The ImageStreamModule panel gets the headline, the
 * title as blurb, time text and section type. Its image is then requested from the notification's
 * image URL through the AnimatedImageLoader passed in when the holder is built. The row background
 * follows night mode and read state, and taps go to an optional listener.
 */
package com.evrerel.flagship.features.notification

import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.content.notifications.NotificationModel
import com.evrerel.view.ImageStreamModule
import com.lorvalor.android.notifications.R
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader
import java.text.SimpleDateFormat

class NotificationItemImageHolder(itemView: View, private val imageLoader: AnimatedImageLoader) : RecyclerView.ViewHolder(itemView) {
    /**
     * The view is looked up once, when the holder is built, so the layout must contain
     * sf_module_phone_panel.
     */
    var panel: ImageStreamModule = itemView.findViewById(R.id.sf_module_phone_panel)
    val DEFAULT_ASPECT_RATIO = 1.6000106f

    fun bind(notification: NotificationModel, itemClickListener: NotificationClickListener?, format: SimpleDateFormat, nightMode: Boolean) {
        panel.setNightMode(nightMode)
        Log.i("zl9", "set text notification.notificationData.headline ${notification.notificationData.headline}")
        panel.setHeadline(notification.notificationData.headline)
        panel.setBlurb(notification.title)

        val timeToBeDisplayed = getTimeToBeDisplayed(notification.time.time, format, itemView.context)
        // A null time clears whatever time text the reused panel already showed.
        if (timeToBeDisplayed != null) {
            panel.setTime(timeToBeDisplayed)
        } else {
            panel.setTime("")
        }

        panel.setSectionType(notification.notificationData.type)

        // The spinner is turned off before setImageUrl starts this row's image request.
        panel.disableAnimatedSpinner()
        panel.setImageUrl(notification.imageUrl, imageLoader, false)

        val notificationItemBgColorRes = getNotificationItemBgColorRes(nightMode, notification.notificationData.isRead)
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, notificationItemBgColorRes))
        // The handler is replaced on every bind, so a recycled row reports only its current
        // notification. A null listener ignores taps.
        itemView.setOnClickListener {
            itemClickListener?.onNotificationClick(notification)
        }
    }
}
