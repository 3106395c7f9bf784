/*
 * Renders a game's line score as a column of inflated rows inside a LinearLayout. bind clears the
 * layout and adds one header row with the two team abbreviations under a "Team" title. It then
 * adds one row per score entry, taken from live data or, when that is null, from recap data.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.evrerel.flagship.features.sections.model.Score
import com.evrerel.flagship.features.sections.model.SportsGame
import com.lorvalor.android.sections.R

class LineScoresHolder(itemView: View) : LabelViewHolder(itemView) {
    private val lineScores: LinearLayout = itemView.findViewById(R.id.line_scores)

    /**
     * Inflated without attaching, so the LinearLayout's layout params apply; bind adds each view
     * itself.
     */
    private fun getView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.line_score_item, lineScores, false)
    }

    private fun setValues(view: View,
                          line: String?,
                          homeScore: String?,
                          awayScore: String?,
                          isHeader: Boolean,
                          isNightModeOn: Boolean) {
        val lineView = view.findViewById(R.id.line) as TextView
        val awayView = view.findViewById(R.id.away_score) as TextView
        val homeView = view.findViewById(R.id.home_score) as TextView
        val awayAbbrev = view.findViewById(R.id.away_abbrev) as TextView
        val homeAbbrev = view.findViewById(R.id.home_abbrev) as TextView
        lineView.text = line

        // Header rows show the abbreviation views and hide the score views; score rows only set
        // text and keep the visibility the layout gives them.
        if (isHeader) {
            awayAbbrev.text = homeScore
            homeAbbrev.text = awayScore

            awayAbbrev.visibility = View.VISIBLE
            homeAbbrev.visibility = View.VISIBLE
            awayView.visibility = View.GONE
            homeView.visibility = View.GONE
        } else {
            // The homeScore argument fills the away column and awayScore the home column; bind
            // passes away values as homeScore, so away data lands in the away views.
            awayView.text = homeScore
            homeView.text = awayScore
        }

        Utils.setNightMode(isNightModeOn, awayView, homeView, awayAbbrev, homeAbbrev)
    }

    fun bind(sportsGame: SportsGame, isNightModeOn: Boolean) {
        val inflater = LayoutInflater.from(itemView.context)
        // Rows are rebuilt on every bind, so a recycled holder never keeps the previous game's
        // rows.
        lineScores.removeAllViews()
        val scores = sportsGame.live?.scores ?: sportsGame.recap?.scores
        val header = getView(inflater)
        setValues(header,
                "Team",
                sportsGame.teams?.away?.abbrev,
                sportsGame.teams?.home?.abbrev,
                true,
                isNightModeOn)
        lineScores.addView(header)
        // With neither live nor recap scores, only the header row is shown.
        for (score in scores ?: emptyList<Score>()) {
            val scoreView = getView(inflater)
            setValues(scoreView, score.line, score.away, score.home, false, isNightModeOn)
            lineScores.addView(scoreView)
        }
    }
}
