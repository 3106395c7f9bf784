/*
 * Feeds a RecyclerView of scoreboard detail sections, one row per ViewType entry. initialize
 * stores the feature, game and team identifier and replaces the row list. getItemViewType hands
 * each entry's numeric id to onCreateViewHolder, which picks the holder class and layout.
 * onBindViewHolder then fills that holder from the cached game and sets its label. The cached
 * game, feature, identifier and night-mode flag are shared by every row, so rows show data only
 * after initialize has run.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evrerel.flagship.features.pagebuilder.scoreboards.holders.LabelViewHolder
import com.evrerel.flagship.features.pagebuilder.scoreboards.holders.LineScoresHolder
import com.evrerel.flagship.features.pagebuilder.scoreboards.holders.PlayerStatsHolder
import com.evrerel.flagship.features.pagebuilder.scoreboards.holders.ProjectedStartersHolder
import com.evrerel.flagship.features.pagebuilder.scoreboards.holders.RecentUpdatesHolder
import com.evrerel.flagship.features.pagebuilder.scoreboards.holders.ScoringSummaryHolder
import com.evrerel.flagship.features.pagebuilder.scoreboards.holders.StatLeadersHolder
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.evrerel.flagship.features.sections.model.SportsGame
import com.lorvalor.android.sections.R

/**
 * initialize clears and refills items in place, so a list passed to the constructor is itself
 * changed.
 */
class DetailAdapter(private var items: MutableList<ViewType> = mutableListOf()) : RecyclerView.Adapter<LabelViewHolder>() {

    /**
     * Read only by ScoringSummaryHolder rows, which are bound only when this is non-null.
     */
    private var cachedFeature: ScoreboardFeatureItem? = null
    private var cachedGame: SportsGame? = null
    /**
     * Compared against the home and away team names to choose which side's box stats the player
     * stats row shows.
     */
    private var identifier: String? = null

    /**
     * Passed to every bind and setLabel call. Changing it does not by itself rebind rows that are
     * already shown.
     */
    private var isNightModeOn = false

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // The enum id doubles as the RecyclerView view type, so onCreateViewHolder receives a
        // value from 1 to 10.
        return items[position].id
    }

    fun initialize( featureItem: ScoreboardFeatureItem, sportsGame: SportsGame, views: List<ViewType>,
                    id: String?) {
        cachedFeature = featureItem
        cachedGame = sportsGame
        // notifyDataSetChanged below makes every visible row get recreated or rebound against the
        // new list and cached game.
        items.clear()
        items.addAll(views)
        this.identifier = id
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        // The local copy allows a smart cast. While no game is cached, nothing is bound, not even
        // the label.
        val game = cachedGame
        if (game != null) {
            when (holder) {
                is RecentUpdatesHolder -> {
                    holder.bind(game, isNightModeOn)
                }
                is LineScoresHolder -> {
                    holder.bind(game, isNightModeOn)
                }
                is StatLeadersHolder -> {
                    holder.bind(game, isNightModeOn)
                }
                is PlayerStatsHolder -> {
                    if (identifier != null) {
                        // The home name is tested first, so if both teams share the identifier's
                        // name the home stats win. If neither name matches, no stats are bound,
                        // but the label below is still set. For example, an identifier equal to
                        // the away name binds game.box?.away.
                        when (identifier) {
                            game.teams?.home?.name -> {
                                holder.bind(stats = game.box?.home, sport = game.sport, status = game.status, isNightModeOn = isNightModeOn)
                            }
                            game.teams?.away?.name -> {
                                holder.bind(stats = game.box?.away, sport = game.sport, status = game.status, isNightModeOn = isNightModeOn)
                            }
                        }
                    }
                }
                is ScoringSummaryHolder -> {
                    val feature = cachedFeature
                    // Requires both a cached feature and a cached game; otherwise the holder keeps
                    // its previous content and only its label is set.
                    if (feature != null) {
                        holder.bind(featureItem = feature, sportsGame = game, isNightModeOn = isNightModeOn)
                    }
                }
                is ProjectedStartersHolder -> {
                    holder.bind(sportsGame = game, isNightModeOn = isNightModeOn)
                }
            }
            // Runs after the type branch for every holder, including the fallback LabelViewHolder.
            holder.setLabel(items[position], isNightModeOn)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ViewType.LINE_SCORES.id ->
                LineScoresHolder(inflater.inflate(R.layout.line_scores, parent, false))
            ViewType.RECENT_UPDATES.id ->
                RecentUpdatesHolder(inflater.inflate(R.layout.recent_updates, parent, false))
            // Ids 3 through 7 all create a StatLeadersHolder with the stat_leader_columns layout.
            // In onBindViewHolder they therefore take the StatLeadersHolder branch.
            ViewType.STAT_LEADERS.id ->
                StatLeadersHolder(
                        inflater.inflate(
                                R.layout.stat_leader_columns,
                                parent,
                                false))
            ViewType.SCORING_RECAP.id ->
                StatLeadersHolder(
                        inflater.inflate(
                                R.layout.stat_leader_columns,
                                parent,
                                false))
            ViewType.MATCH_STATS.id ->
                StatLeadersHolder(
                        inflater.inflate(
                                R.layout.stat_leader_columns,
                                parent,
                                false))
            ViewType.INDIVIDUAL_STATS.id ->
                StatLeadersHolder(
                        inflater.inflate(
                                R.layout.stat_leader_columns,
                                parent,
                                false))
            ViewType.GAME_RECAP.id ->
                StatLeadersHolder(
                        inflater.inflate(
                                R.layout.stat_leader_columns,
                                parent,
                                false))
            ViewType.PLAYER_STATS.id ->
                PlayerStatsHolder(
                        inflater.inflate(R.layout.player_stats, parent, false))
            ViewType.SCORING_SUMMARY.id ->
                ScoringSummaryHolder(
                        inflater.inflate(R.layout.scoring_summary, parent, false))
            ViewType.PROJECTED_STARTERS.id ->
                ProjectedStartersHolder(
                        inflater.inflate(R.layout.projected_starters_columns, parent, false))
            else -> {
                // For an id not listed above, the view type is logged and a label-only holder
                // around an empty View is returned, so row creation does not throw.
                Log.d(TAG, "Invalid view holder type $viewType")
                LabelViewHolder(View(parent.context))
            }
        }
    }

    fun setIsNightModeOn(isOn: Boolean) {
        this.isNightModeOn = isOn
    }

    companion object {
        private val TAG = DetailAdapter::class.java.simpleName

        /**
         * id is the RecyclerView view type and must stay unique across entries. value is a display
         * string.
         */
        enum class ViewType(val id: Int, val value: String) {
            LINE_SCORES(1, ""),
            RECENT_UPDATES(2, "Recent Updates"),
            STAT_LEADERS(3, "Stat Leaders"),
            SCORING_RECAP(4, "Scoring Recap"),
            MATCH_STATS(5, "Match Stats"),
            INDIVIDUAL_STATS(6, "Individual Stats"),
            GAME_RECAP(7, "Game Recap"),
            PLAYER_STATS(8, "Player Stats"),
            SCORING_SUMMARY(9, "Scoring Summary"),
            PROJECTED_STARTERS(10, "Projected Starters")
        }
    }
}
