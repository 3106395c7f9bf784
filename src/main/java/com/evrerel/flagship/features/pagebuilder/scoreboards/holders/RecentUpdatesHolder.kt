/*
 * Lists a game's updates below the views this holder's layout already has. Each bind strips the
 * rows the previous bind added, then inflates one recent_update_item per update and styles it for
 * night mode.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.evrerel.flagship.features.sections.model.SportsGame
import com.lorvalor.android.sections.R

class RecentUpdatesHolder(itemView: View) : LabelViewHolder(itemView) {
    /**
     * Counts the layout's own children. For example, one child plus three added updates gives
     * four, and the next bind removes three views from index 1.
     */
    private val baseChildCount = (itemView as ViewGroup).childCount

    fun bind(sportsGame: SportsGame, isNightModeOn: Boolean) {
        val layoutInflater = LayoutInflater.from(itemView.context)
        (itemView as ViewGroup).let { it.removeViews(baseChildCount, it.childCount - baseChildCount) }

        // Live updates are preferred. Recap updates are used when live or its list is null, and
        // nothing is added when both are missing.
        val updates = sportsGame.live?.updates ?: sportsGame.recap?.updates

        updates?.forEach {
            val view = layoutInflater.inflate(R.layout.recent_update_item, itemView as ViewGroup, false)
            val time = view.findViewById<TextView>(R.id.time)
            val text = view.findViewById<TextView>(R.id.text)

            // A null time hides only this new row's time view.
            if (it.time == null) {
                time.visibility = View.GONE
            } else {
                time.text = it.time
            }

            text.text = it.text
            (itemView as? ViewGroup)?.addView(view)

            Utils.setNightMode(isNightModeOn, time, text)
        }
    }
}
