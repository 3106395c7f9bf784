/*
 * Shows the details of one sports game as a tab strip over a ViewPager with one page for each kind
 * of game data present. onFinishInflate must run first, since it finds the pager and tabs and
 * builds the adapter. The host then sets availableWidth and night mode before calling updateViews.
 * updateViews clears the adapter, adds the pages, binds the tabs and styles them. onMeasure uses
 * availableWidth to add side margins to the pager outside portrait phones.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.evrerel.flagship.features.pagebuilder.scoreboards.adapters.ViewPagerAdapter
import com.evrerel.flagship.features.pagebuilder.scoreboards.fragments.BoxScoresFragment
import com.evrerel.flagship.features.pagebuilder.scoreboards.fragments.ScoreboardDetailFragment
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.ScoreboardActivity
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.evrerel.flagship.features.sections.model.GameStatus
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.evrerel.flagship.features.sections.model.SportsGame
import com.evrerel.view.MainTabLayout
import com.lorvalor.android.sections.R

import java.util.Locale

class ScoreboardDetailView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager? = null
    private var tabLayout: MainTabLayout? = null
    private var adapter: ViewPagerAdapter? = null
    private var availableWidth: Int = 0
    private var isNightModeOn = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        viewPager = findViewById(R.id.view_pager)
        tabLayout =
                findViewById(R.id.scoreboard_details_tabs)
        // The context must be an AppCompatActivity or this cast throws. The adapter is created
        // once here and is attached to the pager only at the end of updateViews.
        adapter = ViewPagerAdapter((context as AppCompatActivity).supportFragmentManager)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The pager must have been found in onFinishInflate, because a null here fails the cast to
        // LinearLayout.LayoutParams.
        val params = viewPager?.layoutParams as LayoutParams
        val parent = context as? ScoreboardActivity

        // The elvis operator binds tighter than &&, so a context that is not a ScoreboardActivity
        // counts as a phone. Margins are zero only for a phone that is not in landscape.
        if (parent?.isPhone() ?: true && context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            params.setMargins(0, 0, 0, 0)
            viewPager?.layoutParams = params
        } else {
            // Example: availableWidth 1000 gives margins of 150 on each side, leaving the pager 70
            // percent of the width. If setAvailableWidth was never called, the margins stay 0.
            params.setMargins((availableWidth * 0.15).toInt(), 0, (availableWidth * 0.15).toInt(), 0)
            viewPager?.layoutParams = params
        }
    }

    fun setAvailableWidth(width: Int) {
        availableWidth = width
    }

    fun setIsNightModeOn(isOn: Boolean) {
        isNightModeOn = isOn
    }

    fun updateViews(feature: ScoreboardFeatureItem, game: SportsGame) {
        // Pages are rebuilt from this game's data on every call, starting from an emptied adapter.
        adapter?.removeAllFragments()

        val message = this.findViewById<TextView>(R.id.scoreboard_detail_message)
        Utils.setNightMode(isNightModeOn, message)
        // The message stays hidden unless a game that is not pre-game has neither live nor recap
        // data.
        message.visibility = View.GONE

        // Pre-game skips the error check but does not stop the later checks, so live, recap,
        // summary and box pages are still added if their data exists.
        if (game.status == GameStatus.PRE_GAME) {
            val preGameTab = resources.getString(R.string.scoreboard_tab_pre_game)
            viewPager?.visibility = View.VISIBLE
            adapter?.addFragment(
                    ScoreboardDetailFragment.newInstance(feature, game, preGameTab), preGameTab)
        } else if (game.live == null && game.recap == null) {
            // we should have at least one of Live or Recap at this point
            message.text = context.getString(R.string.error_game_details)
            // The message is hidden again at the start of the next call.
            message.visibility = View.VISIBLE
        }

        // Tabs are appended in a fixed order: pre-game, live, recap, summary, box. Only pre-game,
        // live and recap pages make the pager visible here.
        if (game.live != null) {
            val liveFragment = resources.getString(R.string.scoreboard_tab_live)
            viewPager?.visibility = View.VISIBLE
            adapter?.addFragment(
                    ScoreboardDetailFragment.newInstance(feature, game, liveFragment), liveFragment)
        }
        if (game.recap != null) {
            val recapFragment = resources.getString(R.string.scoreboard_tab_recap)
            viewPager?.visibility = View.VISIBLE
            adapter?.addFragment(
                    ScoreboardDetailFragment.newInstance(feature, game, recapFragment), recapFragment)
        }
        // The sport is lowercased before comparing, so "MLS" also skips the summary. A null sport
        // is not equal to "mls", so such a game still gets a summary page.
        if (!TextUtils.equals(game.sport?.lowercase(Locale.getDefault()), "mls") && game.summary != null) {
            val recapFragment = resources.getString(R.string.scoreboard_tab_summary)
            adapter?.addFragment(
                ScoreboardDetailFragment.newInstance(feature, game, recapFragment), recapFragment
            )
        }
        if (game.box != null) {
            val boxScoresTab = resources.getString(R.string.scoreboard_tab_box)
            adapter?.addFragment(BoxScoresFragment.newInstance(feature, game, boxScoresTab), boxScoresTab)
        }

        tabLayout?.setupWithViewPager(viewPager)
        val pagerLength = adapter?.count
        pagerLength?.let { size ->
            tabLayout?.let {
                // With pages, MLS and NHL games hide the strip, and this whole view, not the
                // strip, gets a top-only border. Other sports show the strip with a top-and-bottom
                // border on the strip itself. With no pages, the strip is hidden and this view
                // gets the top border. Example: an NHL game with live and box pages shows no tabs.
                it.visibility = if (size > 0) {
                    if (listOf("mls", "nhl").contains(game.sport?.lowercase(Locale.getDefault()))) {
                        background = ContextCompat.getDrawable(context, R.drawable.light_gray_border_top)
                        View.GONE
                    } else {
                        it.background = ContextCompat.getDrawable(context, R.drawable.light_gray_border_top_bottom)
                        View.VISIBLE
                    }
                } else {
                    background = ContextCompat.getDrawable(context, R.drawable.light_gray_border_top)
                    View.GONE
                }
            }
        }

        // The adapter is set only after every addFragment call, so the pager reads the final page
        // list.
        viewPager?.adapter = adapter
        tabLayout?.setTabViews()
        tabLayout?.setBackgroundColor(if (isNightModeOn) Color.BLACK else Color.WHITE)
        // Night mode gives a black strip with a white indicator; otherwise the strip is white with
        // a fixed hex indicator colour.
        tabLayout?.setSelectedTabIndicatorColor(if (isNightModeOn) Color.WHITE else Color.parseColor("#3E6C99"))
    }
}
