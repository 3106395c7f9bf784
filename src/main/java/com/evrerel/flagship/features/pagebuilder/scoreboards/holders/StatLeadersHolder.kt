/*
 * Fills a reused scoreboard row with per-team stat rows for one game, preferring live data over
 * recap data. bind first removes everything an earlier bind added, both the contents of the two
 * team boxes and any views appended to the root after its layout children, then resets the team
 * location labels. It then adds leaders, a goals summary and match stats into the home and away
 * boxes, in that order. For MLB games with leaders the labels are hidden and a recap block of
 * Win/Lose/Save items plus combined home run and RBI lines is appended straight to the root view
 * instead. Every added text view is passed through Utils.setNightMode.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.holders

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.evrerel.flagship.features.sections.model.Leader
import com.evrerel.flagship.features.sections.model.MatchStat
import com.evrerel.flagship.features.sections.model.SportsGame
import com.lorvalor.android.sections.R

class StatLeadersHolder(itemView: View) : LabelViewHolder(itemView) {

    private val homeLabel = itemView.findViewById<TextView>(R.id.homeLabel)
    private val awayLabel = itemView.findViewById<TextView>(R.id.awayLabel)

    private val homeBox = itemView.findViewById<LinearLayout>(R.id.home)
    private val awayBox = itemView.findViewById<LinearLayout>(R.id.away)
    private val inflater = LayoutInflater.from(itemView.context)
    /**
     * Number of children the row's layout has before any bind; bind removes everything past this
     * count, so the MLB recap block appended to the root does not pile up when the holder is
     * rebound.
     */
    private val baseChildCount = (itemView as ViewGroup).childCount

    /**
     * Appends to parent a centered horizontal row of recap items followed by a divider, then a
     * home run line and an RBI line built from the leaders.
     */
    private fun inflateGameRecap(parent: ViewGroup, game: SportsGame, isNightModeOn: Boolean) {
        // When recap.game is null, the item row and divider are skipped, but the home run and RBI
        // part below still runs.
        game.recap?.game?.let { recapItems ->

            val separator = inflater.inflate(R.layout.horizontal_divider, itemView as ViewGroup, false)
            val linearLayout = LinearLayout(itemView.context).apply {
                val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        .apply {
                            gravity = Gravity.CENTER
                        }
                this.layoutParams = layoutParams
                orientation = LinearLayout.HORIZONTAL
            }

            recapItems.forEach { item ->
                val gameItemView = inflater.inflate(R.layout.game_recap_item, itemView as ViewGroup, false) as FlexboxLayout

                val type = gameItemView.findViewById<TextView>(R.id.type)
                val value = gameItemView.findViewById<TextView>(R.id.value)

                // Only Win, Lose and Save are mapped to W, L and S; any other type leaves the type
                // view with whatever text the layout gives it.
                item.type?.run {
                    val typeText = when (this) {
                        "Win" -> "W"
                        "Lose" -> "L"
                        "Save" -> "S"
                        else -> null
                    }
                    typeText?.run {
                        type.text = this
                    }
                }

                // For player P with value 7, this gives "P (7) "; the trailing space keeps
                // adjacent items in the row apart.
                value.text = "${item.player} (${item.value}) "
                linearLayout.addView(gameItemView)

                Utils.setNightMode(isNightModeOn, arrayOf(type, value))
            }

            parent.addView(linearLayout)
            parent.addView(separator)
        }


        // Each side is resolved on its own, so home may come from live data while away falls back
        // to recap data.
        val homeLeadersMap = game.live?.leaders?.home ?: game.recap?.leaders?.home
        val awayLeadersMap = game.live?.leaders?.away ?: game.recap?.leaders?.away
        // The home run and RBI views are built only when at least one side has leaders.
        if (homeLeadersMap != null || awayLeadersMap != null) {
            val hrView = inflater.inflate(R.layout.game_recap_item, parent, false) as FlexboxLayout
            val hr_type = hrView.findViewById<TextView>(R.id.type)
            val hr_value = hrView.findViewById<TextView>(R.id.value)
            hr_type.text = itemView.context.getString(R.string.hr)

            val rbiView = inflater.inflate(R.layout.game_recap_item, parent, false) as FlexboxLayout
            val rbi_type = rbiView.findViewById<TextView>(R.id.type)
            val rbi_value = rbiView.findViewById<TextView>(R.id.value)
            rbi_type.text = itemView.context.getString(R.string.rbi)

            val hr_valueBuilder = StringBuilder()
            val rbi_valueBuilder = StringBuilder()

            //Away leaders first
            if (awayLeadersMap != null) {
                hr_valueBuilder.append("${game.teams?.away?.abbrev}: ")
                rbi_valueBuilder.append("${game.teams?.away?.abbrev}: ")
                for (leader in awayLeadersMap) {
                    // The endsWith(": ") check leaves the first leader after a team prefix without
                    // a comma. For away leaders A with 1 and B with 2 under prefix X, the text
                    // becomes "X: A 1, B 2". Leaders of any other type are ignored.
                    when (leader.type) {
                        "Home Runs" -> hr_valueBuilder.append(if (hr_valueBuilder.endsWith(": ")) "" else ", ").append("${leader.player} ${leader.value}")
                        "Runs Batted In" -> rbi_valueBuilder.append(if (rbi_valueBuilder.endsWith(": ")) "" else ", ").append("${leader.player} ${leader.value}")
                    }
                }
            }

            if (homeLeadersMap != null) {
                // The home section follows the away one after "; ", giving for example "X: A 1; Y:
                // C 3".
                hr_valueBuilder.append("; ")
                rbi_valueBuilder.append("; ")
                hr_valueBuilder.append("${game.teams?.home?.abbrev}: ")
                rbi_valueBuilder.append("${game.teams?.home?.abbrev}: ")
                for (leader in homeLeadersMap) {
                    when (leader.type) {
                        "Home Runs" -> hr_valueBuilder.append(if (hr_valueBuilder.endsWith(": ")) "" else ", ").append("${leader.player} ${leader.value}")
                        "Runs Batted In" -> rbi_valueBuilder.append(if (rbi_valueBuilder.endsWith(": ")) "" else ", ").append("${leader.player} ${leader.value}")
                    }
                }
            }

            if (hr_valueBuilder.isNotEmpty()) {
                hr_value.text = hr_valueBuilder
                parent.addView(hrView)
            }

            if (rbi_valueBuilder.isNotEmpty()) {
                rbi_value.text = rbi_valueBuilder
                parent.addView(rbiView)
            }
            Utils.setNightMode(isNightModeOn, arrayOf(hr_type, hr_value, rbi_type, rbi_value))
        }
    }

    /**
     * Adds one row per stat with its name and value and the player column hidden. A null list adds
     * nothing.
     */
    private fun inflateMatchStats(parent: ViewGroup, stats: List<MatchStat>?, isNightModeOn: Boolean) {
        stats?.forEach { stat ->
            val view = inflater.inflate(R.layout.stat_leader_item, parent, false)

            val type = view.findViewById<TextView>(R.id.type)
            val player = view.findViewById<TextView>(R.id.player)
            player.visibility = View.GONE
            val value = view.findViewById<TextView>(R.id.value)

            type.text = stat.name
            value.text = stat.value
            parent.addView(view)
            Utils.setNightMode(isNightModeOn, arrayOf(type, player, value))
        }
    }

    /**
     * Joins all scorers into a single goals row, for example "A (2), B (1)". A null list adds
     * nothing, while an empty list still adds a row with an empty value.
     */
    private fun inflateScoringRecap(parent: ViewGroup, scoring: List<Leader>?, isNightModeOn: Boolean){
        scoring?.let { leaders ->
            val view = inflater.inflate(R.layout.stat_leader_item, parent, false)

            val type = view.findViewById<TextView>(R.id.type)
            type.text = itemView.context.getString(R.string.goals)
            val player = view.findViewById<TextView>(R.id.player)
            player.visibility = View.GONE
            val valueBuilder = StringBuilder()

            for (leader in leaders) {
                valueBuilder.append("${leader.player} (${leader.value})")

                // The comma is written after every entry whose index is not the last one, so the
                // joined text has no trailing separator.
                if (leaders.indexOf(leader) != leaders.lastIndex) {
                    valueBuilder.append(", ")
                }
            }

            val value = view.findViewById<TextView>(R.id.value)

            value.text = valueBuilder

            parent.addView(view)
            Utils.setNightMode(isNightModeOn, arrayOf(type, player, value))
        }
    }

    /**
     * Adds one row per leader, showing its type, player and value. A null list adds nothing.
     */
    private fun inflateStatLeaders(parent: ViewGroup, leaders: List<Leader>?, isNightModeOn: Boolean) {
        leaders?.forEach { leader ->
            val view = inflater.inflate(R.layout.stat_leader_item, itemView as ViewGroup, false)

            val type = view.findViewById<TextView>(R.id.type)
            val player = view.findViewById<TextView>(R.id.player)
            val value = view.findViewById<TextView>(R.id.value)

            type.text = leader.type
            player.text = leader.player
            value.text = leader.value

            parent.addView(view)

            Utils.setNightMode(isNightModeOn, arrayOf(type, player, value))
        }
    }

    fun bind(sportsGame: SportsGame, isNightModeOn: Boolean) {

        // The boxes are cleared first because the holder is recycled and each inflate method only
        // appends.
        homeBox.removeAllViews()
        awayBox.removeAllViews()
        (itemView as ViewGroup).let { if (it.childCount > baseChildCount) it.removeViews(baseChildCount, it.childCount - baseChildCount) }

        homeLabel.text = sportsGame.teams?.home?.location
        // Visibility is set back here because the MLB path hides both labels, and a recycled
        // holder may have been bound to an MLB game before.
        homeLabel.visibility = View.VISIBLE
        with(homeLabel) {
            // Keeps the current font family but sets the style back to normal.
            setTypeface(typeface, Typeface.NORMAL)
        }

        awayLabel.text = sportsGame.teams?.away?.location
        awayLabel.visibility = View.VISIBLE
        with(awayLabel) {
            setTypeface(typeface, Typeface.NORMAL)
        }

        // Live data wins over recap data for each category separately, so leaders, scoring and
        // match stats can come from different sources.
        val statLeaders = sportsGame.live?.leaders ?: sportsGame.recap?.leaders
        val scoringRecap = sportsGame.live?.scoring ?: sportsGame.recap?.scoring
        val matchStats = sportsGame.live?.match ?: sportsGame.recap?.match

        if (statLeaders != null) {
            // For MLB, the leaders are not split between the two team boxes; inflateGameRecap
            // appends them to the root as combined lines, after the row's original children.
            if (TextUtils.equals(sportsGame.sport, "MLB")) {
                homeLabel.visibility = View.GONE
                awayLabel.visibility = View.GONE
                inflateGameRecap(itemView as ViewGroup, sportsGame, isNightModeOn)
            } else {
                inflateStatLeaders(homeBox, statLeaders.home, isNightModeOn)
                inflateStatLeaders(awayBox, statLeaders.away, isNightModeOn)
            }
        }

        // These run after the leaders, so each box lists leaders first, then goals, then match
        // stats.
        if (scoringRecap != null) {
            inflateScoringRecap(homeBox, scoringRecap.home, isNightModeOn)
            inflateScoringRecap(awayBox, scoringRecap.away, isNightModeOn)
        }

        if (matchStats != null) {
            inflateMatchStats(homeBox, matchStats.home, isNightModeOn)
            inflateMatchStats(awayBox, matchStats.away, isNightModeOn)
        }

        Utils.setNightMode(isNightModeOn, arrayOf(homeLabel, awayLabel))
    }

}
