/*
 * Builds a table of per-player stats for a game card. bind clears the TableLayout and walks the
 * Stats list in order, choosing by stat type a list of header labels and a row of cells for that
 * player. A header row is inserted whenever the type differs from the previous entry's, preceded
 * by a rule line when an earlier type exists. Entries of one type are therefore expected to sit
 * next to each other in the list.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.holders

import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.evrerel.flagship.features.sections.model.GameStatus
import com.evrerel.flagship.features.sections.model.Stat
import com.evrerel.flagship.features.sections.model.Stat.*
import com.evrerel.flagship.features.sections.model.StatType
import com.evrerel.flagship.features.sections.model.StatType.*
import com.evrerel.flagship.features.sections.model.Stats
import com.lorvalor.android.sections.R

class PlayerStatsHolder(itemView: View) : LabelViewHolder(itemView) {
    private val playerStats: TableLayout = itemView.findViewById(R.id.player_stats)

    /**
     * Each label becomes one cell; the first is start-aligned as the row title and the rest
     * end-aligned over the numbers.
     */
    private fun getHeader(values: List<String>, isNightModeOn: Boolean): TableRow {
        val row = Utils.getTableRow(itemView.context)
        values.forEachIndexed { index, text ->
            val tv = Utils.getTextView(itemView.context, text, true, Color.DKGRAY,
                    if (index == 0) Gravity.START else Gravity.END)
            row.addView(tv)
            Utils.setNightMode(isNightModeOn, tv)
        }
        return row
    }

    /**
     * The first cell is the player's name, then one cell per Stat key in the given order, read
     * from the player's stat map; the key count must be one less than the header label count.
     */
    private fun getStatRow(stat: Stats, stats: List<Stat>, isNightModeOn: Boolean): TableRow {
        val row = Utils.getTableRow(itemView.context)
        val playerTv = Utils.getTextView(itemView.context, stat.name, false, Color.BLACK, Gravity.START)
        row.addView(playerTv)
        Utils.setNightMode(isNightModeOn, playerTv)
        stats.forEach {
            val tv = Utils.getTextView(itemView.context, stat.playerStats?.get(it))
            row.addView(tv)
            Utils.setNightMode(isNightModeOn, tv)
        }
        return row
    }

    fun bind(stats: List<Stats>?,
             sport: String?,
             status: GameStatus?,
             isNightModeOn: Boolean) {
        playerStats.removeAllViews()
        // Holds the type of the last entry with a non-null type, so headers appear only at type
        // changes.
        var lastStatType: StatType? = null
        stats?.forEachIndexed { index, stat ->
            if (stat.type == null) {
                Log.d(TAG, "Stat type is null")
                // Returning here also skips the lastStatType update at the end of the loop.
                return@forEachIndexed
            }

            // Each branch yields a two-element list destructured into headers and row; unknown
            // types give two nulls, so neither a header nor a row is added.
            val (headerValues, statRow) = when (stat.type) {
                PASSING -> listOf(listOf("Passing", "C", "A", "Yds", "TD", "INT"),
                        getStatRow(stat, listOf(COMPLETIONS, ATTEMPTS, YARDS, TOUCHDOWNS, INTERCEPTIONS), isNightModeOn))
                // The blank label and Stat.EMPTY keep rushing and receiving rows at six columns,
                // matching passing.
                RUSHING -> listOf(listOf("Rushing", "", "Car", "Yds", "TD", "LG"),
                        getStatRow(stat, listOf(Stat.EMPTY, CARRIES, YARDS, TOUCHDOWNS, LONGEST_GAIN), isNightModeOn))
                RECEIVING -> listOf(listOf("Receiving", "", "Rec", "Yds", "TD", "LG"),
                        getStatRow(stat, listOf(Stat.EMPTY, RECEPTIONS, YARDS, TOUCHDOWNS, LONGEST_GAIN), isNightModeOn))
                BASKETBALL -> {
                    // Example: sport "CBK" during a live game gives five columns without Min; any
                    // other sport, or a post-game cbk game, gives six.
                    if (sport?.lowercase(java.util.Locale.getDefault()) == "cbk" && status != GameStatus.POST_GAME) {
                        listOf(listOf("Player", "FG", "Pts", "Reb", "Ast"),
                                getStatRow(stat, listOf(FIELD_GOALS, POINTS, REBOUNDS, ASSISTS), isNightModeOn))
                    } else {
                        listOf(listOf("Player", "Min", "FG", "Pts", "Reb", "Ast"),
                                getStatRow(stat, listOf(MINUTES, FIELD_GOALS, POINTS, REBOUNDS, ASSISTS), isNightModeOn))
                    }
                }
                BATTING -> listOf(listOf("Batting", "AB", "H", "R", "HR", "RBI"),
                        getStatRow(stat, listOf(AT_BATS, HITS, RUNS, HOME_RUN, RUNS_BATTED_IN), isNightModeOn))
                PITCHING -> listOf(listOf("Pitching", "IP", "H", "ER", "BB", "SO"),
                        getStatRow(stat, listOf(INNINGS_PITCHED, HITS, EARNED_RUNS, WALKS, STRIKEOUTS), isNightModeOn))
                else -> {
                    Log.d(TAG, "Invalid stat type ${stat.type}")
                    listOf(null, null)
                }
            }

            if (stat.type != lastStatType && headerValues is List<*>) {
                val previousTeam = lastStatType != null
                if (previousTeam) {
                    Utils.addHorizontalLine(itemView.context, playerStats, headerValues.size - 1, 3, 0)
                }
                val header = getHeader(headerValues.filterIsInstance<String>(), isNightModeOn)
                playerStats.addView(header)
            }

            if (statRow is TableRow) {
                playerStats.addView(statRow)
                // Players who did not play keep only their name and a single "did not play" cell
                if (stat.type == BASKETBALL && stat.played == false) {
                    // Example: a six-cell row loses four cells from index 1, leaving the name and
                    // the former last cell, which then shows the did-not-play text; a five-cell
                    // cbk row loses three.
                    statRow.removeViews(1, statRow.childCount - 2)
                    (statRow.getChildAt(1) as? TextView)?.text = itemView.context.getString(R.string.did_not_play)
                }

                // Separator after every fifth row within the same stat type
                if (index < stats.size - 1 && stat.type == stats[index + 1].type) {
                    // index is the position in the whole list, so when one type fills the list,
                    // lines follow positions 4, 9 and 14, as long as the next entry has the same
                    // type.
                    if ((index + 1) % 5 == 0 && headerValues is List<*>) {
                        Utils.addHorizontalLine(itemView.context, playerStats, headerValues.size - 1, 1, Color.GRAY)
                    }
                }
            }

            lastStatType = stat.type
        }
    }

    companion object {
        private val TAG = PlayerStatsHolder::class.java.simpleName
    }
}
