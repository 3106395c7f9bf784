/*
 * Shows the projected starting pitcher for each side of a game. Both containers are emptied, then
 * one projected_starters_item row is inflated into each and filled with the starter's name and a
 * record-and-ERA line. The four text views then get night-mode styling from Utils.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.evrerel.flagship.features.sections.model.SportsGame
import com.lorvalor.android.sections.R

class ProjectedStartersHolder(itemView: View) : LabelViewHolder(itemView)  {

    fun bind(sportsGame: SportsGame, isNightModeOn: Boolean) {
        val inflater = LayoutInflater.from(itemView.context)
        val away = itemView.findViewById<LinearLayout>(R.id.away)
        val home = itemView.findViewById<LinearLayout>(R.id.home)
        // Clearing both containers first means a repeated bind replaces the single row in each
        // instead of adding another.
        away.removeAllViews()
        home.removeAllViews()

        // itemView is passed only for layout params and the row is not attached, because it is
        // added to the away container explicitly below.
        val awayView = inflater.inflate(R.layout.projected_starters_item, itemView as? ViewGroup, false)
        val awayPlayer = awayView.findViewById<TextView>(R.id.player)
        val awayValue = awayView.findViewById<TextView>(R.id.value)
        val awayStarter = sportsGame.header?.away?.starter
        awayPlayer.text = awayStarter?.name
        // Builds the stat line, e.g. record "10-5" and era "3.21" give "10-5, 3.21 ERA".
        awayValue.text = "" + awayStarter?.record + ", " + awayStarter?.era + " ERA"
        away.addView(awayView)

        val homeView = inflater.inflate(R.layout.projected_starters_item, itemView as? ViewGroup, false)
        val homePlayer = homeView.findViewById<TextView>(R.id.player)
        val homeValue = homeView.findViewById<TextView>(R.id.value)
        val homeStarter = sportsGame.header?.home?.starter
        homePlayer.text = homeStarter?.name

        homeValue.text = "" + homeStarter?.record + ", " + homeStarter?.era + " ERA"
        home.addView(homeView)

        Utils.setNightMode(isNightModeOn, awayPlayer, awayValue, homePlayer, homeValue)
    }
}
