/*
 * Shows one live blog entry in a list row: its publish date both as relative text and as a
 * calendar date, its author, and a nested list of its content items. bind fills every view from
 * the entry each time the holder is reused, and sets a fresh layout manager and adapter on the
 * nested list. timeAgo is public so that the owning adapter can refresh the relative text on
 * visible holders without rebinding them. Both dates read publishedTimestamp as milliseconds since
 * the epoch.
 */
package com.evrerel.flagship.features.articles.liveblog.recycler

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class LiveBlogContentViewHolder(
    itemView: View,
    val helper: RecyclerAdapterHelper
) : RecyclerView.ViewHolder(itemView) {

    val liveBlogPostDateAgo: TextView = itemView.findViewById(R.id.postDateTimeAgo)
    private val liveBlogPostDate: TextView = itemView.findViewById(R.id.postDate)
    private val liveBlogPostAuthor: TextView = itemView.findViewById(R.id.postAuthor)
    private val liveBlogPostItemsRV: RecyclerView = itemView.findViewById(R.id.liveBlogPostItemsRV)

    private fun formatTimestampToDateString(timestamp: Long): String {
        val date = Date(timestamp)
        // The English locale keeps month names in English whatever the device language, and dd
        // pads the day to two digits.
        val format = SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
        return format.format(date)
    }

    fun bind(item: LiveBlogEntryModel) {
        liveBlogPostDateAgo.text = timeAgo(item.publishedTimestamp)
        liveBlogPostDate.text = formatTimestampToDateString(item.publishedTimestamp)
        liveBlogPostAuthor.text = item.author

        // Configure LiveBlogPostItemsRV
        liveBlogPostItemsRV.layoutManager = LinearLayoutManager(itemView.context)
        liveBlogPostItemsRV.adapter = LiveBlogPostItemsRecyclerAdapter(
            item.items,
            itemView,
            helper
        )
    }

    fun timeAgo(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp

        // Each conversion truncates, so 90 minutes gives hours 1; only the largest unit above zero
        // is shown.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(diff)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
        val hours = TimeUnit.MILLISECONDS.toHours(diff)
        val days = TimeUnit.MILLISECONDS.toDays(diff)
        val weeks = days / 7
        // Months are 30-day blocks, so 45 days reads "1 month ago" and the days branch only covers
        // 1 to 29 days.
        val months = days / 30
        val years = days / 365

        return when {
            years > 0 -> "$years year${if (years == 1L) "" else "s"} ago"
            months > 0 -> "$months month${if (months == 1L) "" else "s"} ago"
            days > 0 -> "$days day${if (days == 1L) "" else "s"} ago"
            hours > 0 -> "$hours hour${if (hours == 1L) "" else "s"} ago"
            minutes > 0 -> "$minutes minute${if (minutes == 1L) "" else "s"} ago"
            // A diff under one second, or a future timestamp that makes diff negative, leaves
            // every unit at zero or below and gives "just now".
            seconds > 0 -> "a few seconds ago"
            else -> "just now"
        }
    }
}
