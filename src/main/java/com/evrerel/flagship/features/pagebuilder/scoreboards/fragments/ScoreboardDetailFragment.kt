/*
 * Renders one scoreboard detail page as a RecyclerView list whose sections depend on the page
 * title found in the arguments. getViewTypes matches that title against the pre-game, live, recap,
 * summary and box tab strings. For the matched page it adds a section type only when the game
 * carries the data behind it, in a fixed order. onViewCreated reads the feature item and game,
 * configures a DetailAdapter with night mode, the chosen sections and the identifier, then
 * attaches it to the list with dividers. If either argument is missing, the adapter is not
 * initialized and only a debug line is logged.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.pagebuilder.scoreboards.adapters.DetailAdapter
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.DividerItemDecoration
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.ScoreboardActivity
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.evrerel.flagship.features.sections.model.SportsGame
import com.lorvalor.android.sections.R

class ScoreboardDetailFragment : Fragment() {

  private var recyclerView: RecyclerView? = null
  private lateinit var layoutManager: LinearLayoutManager
  private lateinit var adapter: DetailAdapter
  private var isNightModeOn = false

  /**
   * Returns an empty list when the title matches no page or the game lacks every relevant field.
   * For example, on the live tab an MLB game whose live data has only scores and leaders yields
   * LINE_SCORES, then INDIVIDUAL_STATS.
   */
  private fun getViewTypes(game: SportsGame): ArrayList<DetailAdapter.Companion.ViewType> {
    val viewTypes: ArrayList<DetailAdapter.Companion.ViewType> = arrayListOf()
    val title = arguments?.getString(TITLE)

    when {
      title == resources.getString(R.string.scoreboard_tab_pre_game) -> {
        // The sport is upper-cased with the default locale before comparing it to the mlb string,
        // so a lowercase "mlb" still matches. A null sport does not match while the fragment is
        // attached.
        if (game.sport?.uppercase(java.util.Locale.getDefault()).equals(context?.getString(R.string.mlb))) {
          viewTypes.add(DetailAdapter.Companion.ViewType.PROJECTED_STARTERS)
        }
      }
      title == resources.getString(R.string.scoreboard_tab_live) || title == resources.getString(R.string.scoreboard_tab_recap) -> {
        // for live and recap pages, try to get the lineScores from "live" first, if not available, use "recap"
        val liveOrRecap = game.live ?: game.recap
        if (liveOrRecap?.scores != null) {
          viewTypes.add(DetailAdapter.Companion.ViewType.LINE_SCORES)
        }

        // For MLS, the scoring summary comes from game.summary, not from the live or recap block.
        if (game.sport?.uppercase(java.util.Locale.getDefault()).equals(context?.getString(R.string.mls)) && game.summary != null) {
          viewTypes.add(DetailAdapter.Companion.ViewType.SCORING_SUMMARY)
        }

        if (liveOrRecap?.updates != null) {
          viewTypes.add(DetailAdapter.Companion.ViewType.RECENT_UPDATES)
        }

        if (liveOrRecap?.leaders != null) {
          // MLB leaders appear as INDIVIDUAL_STATS only when live data exists, so an MLB game with
          // leaders only in recap gets no leaders section. Other sports get STAT_LEADERS from
          // either source.
          if (game.sport?.uppercase(java.util.Locale.getDefault()).equals(context?.getString(R.string.mlb))) {
            game.live?.let {
              viewTypes.add(DetailAdapter.Companion.ViewType.INDIVIDUAL_STATS)
            }
          } else {
            viewTypes.add(DetailAdapter.Companion.ViewType.STAT_LEADERS)
          }
        }

        if (liveOrRecap?.scoring != null) {
          viewTypes.add(DetailAdapter.Companion.ViewType.SCORING_RECAP)
        }

        if (liveOrRecap?.match != null) {
          viewTypes.add(DetailAdapter.Companion.ViewType.MATCH_STATS)
        }

        if (liveOrRecap?.game != null) {
          viewTypes.add(DetailAdapter.Companion.ViewType.GAME_RECAP)
        }
      }
      title == resources.getString(R.string.scoreboard_tab_summary) -> {
        if (game.summary != null) {
          viewTypes.add(DetailAdapter.Companion.ViewType.SCORING_SUMMARY)
        }
      }
      // This is the page BoxScoresFragment creates; it gets PLAYER_STATS only when box data is
      // present.
      title == resources.getString(R.string.scoreboard_tab_box) -> {
        if (game.box != null) {
          viewTypes.add(DetailAdapter.Companion.ViewType.PLAYER_STATS)
        }
      }
      else -> Log.d(TAG, "Invalid fragment tag $tag")
    }

    return viewTypes
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_scoreboard_detail, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val scoreboard = context as? ScoreboardActivity
    isNightModeOn = scoreboard?.isNightModeOn() ?: false

    val feature = arguments?.getSerializable(FEATURE_ITEM) as? ScoreboardFeatureItem
    val game = arguments?.getSerializable(SPORTS_GAME) as? SportsGame

    recyclerView = view.findViewById(R.id.rv)
    layoutManager = LinearLayoutManager(view.context)
    adapter = DetailAdapter()
    adapter.setIsNightModeOn(isNightModeOn)

    if (feature != null && game != null) {
      // The identifier is whatever the caller passed, an empty string by default, or null if the
      // key is absent.
      adapter.initialize(feature, game, getViewTypes(game), arguments?.getString(IDENTIFIER))
    } else {
      Log.d(TAG, "Feature or game is null.")
    }

    // Inside apply, layoutManager and adapter resolve to the RecyclerView's own properties. The
    // qualified this@ is what pulls in the fragment's fields instead.
    recyclerView?.apply {
      layoutManager = this@ScoreboardDetailFragment.layoutManager
      adapter = this@ScoreboardDetailFragment.adapter
      addItemDecoration(DividerItemDecoration(context))
    }
  }

  companion object {

    private val TAG = ScoreboardDetailFragment::class.java.simpleName
    private const val FEATURE_ITEM = "featureItem"
    private const val SPORTS_GAME = "sportsGame"
    private const val TITLE = "title"
    private const val IDENTIFIER = "identifier"

    /**
     * Callers that have no identifier, such as pages without a per-team view, can omit it and get
     * an empty string.
     */
    fun newInstance(
      featureItem: ScoreboardFeatureItem,
      sportsGame: SportsGame,
      title: String,
      identifier: String = ""
    ) = ScoreboardDetailFragment().apply {
      arguments = Bundle(2).apply {
        putSerializable(FEATURE_ITEM, featureItem)
        putSerializable(SPORTS_GAME, sportsGame)
        putString(TITLE, title)
        putString(IDENTIFIER, identifier)
      }
    }
  }
}
