/*
 * Turns notification models into list rows. They are sorted newest first, and each becomes an
 * image row when it has an image URL and a plain row otherwise; an empty input shows a single
 * placeholder row instead. A footer row always ends the list and carries the settings click
 * listener, and nightMode is passed to each bound alert row.
 */
package com.evrerel.flagship.features.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.content.notifications.NotificationModel
import com.lorvalor.android.notifications.R
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader
import java.text.SimpleDateFormat

/**
 * The rows of the notifications list: the alerts newest first (with their picture when they have one), or a
 * "no alerts" row, then the footer that leads to the alert settings.
 */
class NotificationsAdapter(
    private val imageLoader: AnimatedImageLoader,
    private val clickListener: NotificationClickListener?,
    private val format: SimpleDateFormat,
    private val onFooterClick: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * With stable ids on, these fixed ids identify the placeholder and the footer across
     * refreshes.
     */
    private object NothingItem : NotificationAdapterItem {
        override fun getId(): Long = -1
    }

    private object FooterItem : NotificationAdapterItem {
        override fun getId(): Long = -2
    }

    /**
     * Before the first setNotifications call, the list shows the placeholder and the footer, so
     * the item count is never below 2.
     */
    private var items: List<NotificationAdapterItem> = listOf(NothingItem, FooterItem)
    var nightMode = false

    init {
        setHasStableIds(true)
    }

    fun setNotifications(notifications: List<NotificationModel>) {
        // Sorted by time in milliseconds, largest first, so alerts at 10:05 and 09:30 give rows in
        // that order. The explicit type argument makes the element type the row interface, so the
        // footer can be appended below.
        val rows = notifications.sortedByDescending { it.time.time }.map<NotificationModel, NotificationAdapterItem> {
            if (it.imageUrl.isNullOrEmpty()) NotificationItem(it) else NotificationItemImage(it)
        }
        // Empty input gives [placeholder, footer], and three alerts give [three rows, footer].
        items = (if (rows.isEmpty()) listOf(NothingItem) else rows) + FooterItem
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].getId()

    /**
     * Layout resource ids serve as view types, so onCreateViewHolder inflates the type directly.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is NotificationItem -> R.layout.notification_item
        is NotificationItemImage -> R.layout.notification_item_image
        NothingItem -> R.layout.notification_nothing
        else -> R.layout.notification_footer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.notification_item -> NotificationHolder(view)
            R.layout.notification_item_image -> NotificationItemImageHolder(view, imageLoader)
            else -> object : RecyclerView.ViewHolder(view) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is NotificationItem -> (holder as NotificationHolder).bind(item.model, clickListener, format, nightMode)
            is NotificationItemImage -> (holder as NotificationItemImageHolder).bind(item.model, clickListener, format, nightMode)
            // The placeholder needs no binding, so it matches no branch.
            FooterItem -> holder.itemView.setOnClickListener(onFooterClick)
        }
    }
}
