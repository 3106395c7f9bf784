/*
 * Binds one notification to a reused text-only row. The StreamModuleView panel gets the headline,
 * the title as blurb, time text and section type. The row background follows night mode and read
 * state, and taps go to an optional listener.
 */
package com.evrerel.flagship.features.notification

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.content.notifications.NotificationModel
import com.evrerel.view.StreamModuleView
import com.lorvalor.android.notifications.R
import java.text.SimpleDateFormat

class NotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The view is looked up once, when the holder is built, so the layout must contain
     * sf_module_text_panel.
     */
    var panel: StreamModuleView = itemView.findViewById(R.id.sf_module_text_panel)

    fun bind(notification: NotificationModel, itemClickListener: NotificationClickListener?, format: SimpleDateFormat, nightMode: Boolean) {
        panel.setNightMode(nightMode)
        panel.setHeadline(notification.notificationData.headline)
        panel.setBlurb(notification.title)

        val timeToBeDisplayed = getTimeToBeDisplayed(notification.time.time, format, itemView.context)
        // A null time clears the panel's time text.
        if (timeToBeDisplayed != null)
        {
            panel.setTime(timeToBeDisplayed)
        }
        else
        {
            panel.setTime("")
        }

        panel.setSectionType(notification.notificationData.type)

        val notificationItemBgColorRes = getNotificationItemBgColorRes(nightMode, notification.notificationData.isRead)
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, notificationItemBgColorRes))
        // The handler is replaced on every bind, so a recycled row reports only the notification
        // it shows now. A null listener makes taps do nothing.
        itemView.setOnClickListener {
            itemClickListener?.onNotificationClick(notification)
        }
    }
}
