/*
 * Shows one game's box score as two swipeable tabs, away team first and home team second, each
 * holding a ScoreboardDetailFragment. newInstance stores the feature item, game and title in the
 * fragment arguments. onViewCreated reads them back, takes night mode from the hosting
 * ScoreboardActivity, fills a ViewPagerAdapter with the two pages and binds it to the tab layout.
 * It then colours the tabs to match the theme. If either the feature item or the game is missing
 * or of the wrong type, no pages are added and the pager stays empty.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.evrerel.flagship.features.pagebuilder.scoreboards.adapters.ViewPagerAdapter
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.ScoreboardActivity
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.evrerel.flagship.features.sections.model.SportsGame
import com.evrerel.view.MainTabLayout
import com.lorvalor.android.sections.R

class BoxScoresFragment : Fragment() {

  private var tabLayout: MainTabLayout? = null
  private var viewPager: ViewPager? = null
  private lateinit var adapter: ViewPagerAdapter
  /**
   * Stays false when the host is not a ScoreboardActivity; it is read again each time the view is
   * created.
   */
  private var isNightModeOn = false

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_box_scores, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val scoreboard = context as? ScoreboardActivity
    isNightModeOn = scoreboard?.isNightModeOn() ?: false

    val feature = arguments?.getSerializable(FEATURE_ITEM) as? ScoreboardFeatureItem
    val game = arguments?.getSerializable(SPORTS_GAME) as? SportsGame

    viewPager = view.findViewById(R.id.view_pager)
    tabLayout = view.findViewById(R.id.tab_layout)

    // childFragmentManager scopes the tab pages to this fragment, so the pages live and die with
    // it rather than with the activity.
    adapter = ViewPagerAdapter(childFragmentManager)

    if (feature != null && game != null) {
      // Missing team names fall back to "Away" or "Home". The same string is used as the tab label
      // and as the identifier handed to the detail page, which always gets the box-score title.
      val awayTeamName = game.teams?.away?.name ?: "Away"
      adapter.addFragment(
        ScoreboardDetailFragment.newInstance(
          feature, game, resources.getString(R.string.scoreboard_tab_box), awayTeamName
        ), awayTeamName
      )

      val homeTeamName = game.teams?.home?.name ?: "Home"
      adapter.addFragment(
        ScoreboardDetailFragment.newInstance(
          feature, game, resources.getString(R.string.scoreboard_tab_box), homeTeamName
        ), homeTeamName
      )
    }

    tabLayout?.setupWithViewPager(viewPager)
    viewPager?.adapter = adapter

    tabLayout?.setTabViews()
    // Night mode gives a black bar with a white indicator; otherwise the bar is white with a fixed
    // blue indicator.
    tabLayout?.setBackgroundColor(if (isNightModeOn) Color.BLACK else Color.WHITE)
    tabLayout?.setSelectedTabIndicatorColor(if (isNightModeOn) Color.WHITE else Color.parseColor("#3E6C99"))
  }

  companion object {

    private val TAG = BoxScoresFragment::class.java.simpleName
    private const val FEATURE_ITEM = "featureItem"
    private const val SPORTS_GAME = "sportsGame"
    private const val TITLE = "title"

    /**
     * Inputs go into arguments rather than fields, so the framework can restore them when it
     * recreates the fragment.
     */
    fun newInstance(featureItem: ScoreboardFeatureItem, sportsGame: SportsGame, title: String) =
      BoxScoresFragment().apply {
        arguments = Bundle(2).apply {
          putSerializable(FEATURE_ITEM, featureItem)
          putSerializable(SPORTS_GAME, sportsGame)
          putString(TITLE, title)
        }
      }
  }
}
