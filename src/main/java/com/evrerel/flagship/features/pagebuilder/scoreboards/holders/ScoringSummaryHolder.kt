/*
 * Rebuilds a scoring summary table on every bind. The table is emptied, and each summary entry
 * becomes one row. Whenever an entry's line changes, a grey header row naming that line goes in
 * first. The first header also carries home and away abbreviations as column titles, while later
 * headers get a horizontal rule above. Every header has a rule below. Entry rows hold an optional
 * time, the scoring team's name with its logo, the entry text, and optional home and away scores,
 * all styled for night mode.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.holders

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow

import com.squareup.picasso.Picasso
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.evrerel.flagship.features.sections.model.SportsGame
import com.lorvalor.android.sections.R

import java.util.EnumSet

/**
 * LabelViewHolder to populate a label field, a TableLayout for scoring summary
 */
class ScoringSummaryHolder(itemView: View): LabelViewHolder(itemView) {

    companion object {
        private val TAG = ScoringSummaryHolder::class.java.simpleName
    }

    private val scoringSummary: TableLayout = itemView.findViewById<View>(R.id.scoring_summary) as TableLayout

    fun bind(featureItem: ScoreboardFeatureItem, sportsGame: SportsGame, isNightModeOn: Boolean) {

        // Holds the previous entry's line. It is null before the first entry and also after any
        // entry without a line, since it is reassigned for every entry.
        var lastLine: String? = null

        // Emptying the table first keeps a repeated bind from appending a second copy of every
        // row.
        scoringSummary.removeAllViews()

        sportsGame.summary?.apply {
            this.forEach {

                //add header row for each new period
                if(!it.line.equals(lastLine) && it.line != null) {
                    val tableRow = Utils.getTableRow(itemView.context, true)
                    val textView = Utils.getTextView(itemView.context, it.line, true, Color.GRAY, Gravity.START)
                    tableRow.addView(textView, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1F))

                    // A null lastLine here marks the first header, or one after a line-less entry.
                    // Such a header gets the abbreviation columns, and any other header gets a
                    // rule above instead.
                    if(lastLine == null) {
                        val awayHomePair = EnumSet.of(Utils.Companion.Margin.LEFT, Utils.Companion.Margin.RIGHT)

                        // Home is added before away, so home's column comes first, matching the
                        // order of the score cells added to each entry row.
                        val homeTextView = Utils.getTextView(itemView.context, sportsGame.teams?.home?.abbrev, true, Color.GRAY, 16, awayHomePair)
                        tableRow.addView(homeTextView)
                        val awayTextView = Utils.getTextView(itemView.context, sportsGame.teams?.away?.abbrev,true, Color.GRAY, 16, awayHomePair)
                        tableRow.addView(awayTextView)

                        Utils.setNightMode(isNightModeOn, homeTextView, awayTextView)
                    } else {
                        Utils.addHorizontalLine(itemView.context, scoringSummary, 3, 3, 0)
                    }
                    scoringSummary.addView(tableRow)

                    Utils.addHorizontalLine(itemView.context, scoringSummary, 3, 3, 0)
                    Utils.setNightMode(isNightModeOn, textView)
                }

                val summaryRow = Utils.getTableRow(itemView.context, true)
                // Only the exact string "home" selects the home team. Any other value, null
                // included, falls to away, and the logo choice below uses the same test.
                val team = if(it.team == "home") sportsGame.teams?.home else sportsGame.teams?.away
                val marginsPair = EnumSet.of(Utils.Companion.Margin.TOP, Utils.Companion.Margin.RIGHT, Utils.Companion.Margin.BOTTOM)
                val teamTextView = Utils.getTextView(itemView.context, team?.name + " ", true, Color.BLACK, Gravity.START, marginsPair)
                val textView = Utils.getTextView(itemView.context, it.text, false, Color.BLACK, Gravity.START)

                val teamLogo = if(it.team == "home") featureItem.homeTeamLogo else featureItem.awayTeamLogo
                // The logo is requested only for a non-empty URL. It shows the placeholder while
                // loading and is resized to 50 by 50.
                if(!teamLogo.isNullOrEmpty()) {
                    Picasso.with(itemView.context)
                            .load(teamLogo)
                            .placeholder(R.drawable.scoreboard_team_placeholder)
                            .resize(50, 50)
                            .into(teamTextView)
                }

                // time is optional
                it.time?.apply {
                    val timeTextView = Utils.getTextView(itemView.context, this + " ", true, Color.BLACK, Gravity.START)
                    summaryRow.addView(timeTextView)
                    Utils.setNightMode(isNightModeOn, timeTextView)
                }

                summaryRow.addView(teamTextView)
                // Zero width with weight 1 lets the text take whatever width the time, team and
                // score cells leave, as the header label does in its row.
                summaryRow.addView(textView, TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1F))

                // score is optional
                it.home?.apply {
                    val homeScoreTextView = Utils.getTextView(itemView.context, this, false, Color.BLACK, 16)
                    summaryRow.addView(homeScoreTextView)
                    Utils.setNightMode(isNightModeOn, homeScoreTextView)
                }

                it.away?.apply {
                    val awayScoreTextView = Utils.getTextView(itemView.context, this, false, Color.BLACK, 16)
                    summaryRow.addView(awayScoreTextView)
                    Utils.setNightMode(isNightModeOn, awayScoreTextView)
                }

                scoringSummary.addView(summaryRow)

                lastLine = it.line

                Utils.setNightMode(isNightModeOn, teamTextView, textView)
            }
        }
    }
}
