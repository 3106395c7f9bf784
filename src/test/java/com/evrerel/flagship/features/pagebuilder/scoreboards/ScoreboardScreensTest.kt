/*
 * Robolectric tests of the scoreboard screens, run against stub servers that are started before
 * each test, with the API base url read from the scoreboards.url system property. A small host
 * activity gives one frame for fragments and answers the ScoreboardActivity questions as a phone
 * in day mode. game() fetches game 402 through SportsService and waits with settle, which
 * alternates running the main looper and sleeping until a condition holds. The detail pages are
 * committed into the frame, laid out by hand and their visible texts compared. The header and
 * detail views are inflated and added to the frame directly.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards

import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.pagebuilder.scoreboards.fragments.ScoreboardDetailFragment
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.ScoreboardActivity
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.SportsService
import com.evrerel.flagship.features.pagebuilder.scoreboards.views.ScoreboardDetailView
import com.evrerel.flagship.features.pagebuilder.scoreboards.views.ScoreboardHeaderView
import com.evrerel.view.MainTabLayout
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.evrerel.flagship.features.sections.model.SportsGame
import com.lorvalor.android.sections.R
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader
import com.lorvalor.android.volley.toolbox.ImageLoader
import com.lorvalor.android.volley.toolbox.Volley
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h640dp-xhdpi")
class ScoreboardScreensTest {

    /**
     * The activity answers isPhone and isNightModeOn with fixed values, so every test gets the
     * same layout choices.
     */
    class Host : AppCompatActivity(), ScoreboardActivity {
        lateinit var container: FrameLayout

        override fun onCreate(savedInstanceState: Bundle?) {
            // The AppCompat theme is set before super.onCreate, as AppCompat views inflated later
            // need it.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            // A generated id lets fragment transactions target the frame.
            container = FrameLayout(this).apply { id = View.generateViewId() }
            setContentView(container)
        }

        /**
         * !! throws if the property is unset, so these tests need scoreboards.url set for the JVM.
         */
        override fun getScoreboardBaseUrl(): String = System.getProperty("scoreboards.url")!!
        override fun isPhone() = true
        override fun isNightModeOn() = false
    }

    private lateinit var host: Host

    @Before
    fun start() {
        StubServers.startAll()
        // setup() has run onCreate, so container exists before any test uses it.
        host = Robolectric.buildActivity(Host::class.java).setup().get()
    }

    /**
     * Polls done up to 100 times. Each round advances the main looper's clock by 50 ms and sleeps
     * 50 ms of real time, so answers from network threads can arrive and be posted. It throws
     * after about five seconds of real time.
     */
    private fun settle(done: () -> Boolean) {
        for (i in 0 until 100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        throw AssertionError("the screen did not settle")
    }

    /**
     * Only the game id changes between calls; the league, team names and last argument stay fixed.
     */
    private fun feature(id: Int) = ScoreboardFeatureItem("nba", id, "Foxes", null, "Pilots", null, "sports/scoreboard")

    /**
     * The listener writes the local var and settle waits for it. A failure, or a null result,
     * leaves it null, so settle throws rather than returning nothing.
     */
    private fun game(): SportsGame {
        var game: SportsGame? = null
        SportsService(host, object : SportsService.NetworkListener {
            override fun onFailure(t: Throwable?) {}
            override fun onResponse(result: SportsGame?, isCached: Boolean) { game = result }
        }).fetchGame("nba", 402)
        settle { game != null }
        return game!!
    }

    /**
     * Only a TextView's own visibility is checked. The children of a hidden ViewGroup are still
     * walked, so a visible TextView under a GONE parent is collected.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * replace removes the fragment of any earlier call, so one test can show several pages in
     * turn.
     */
    private fun show(fragment: ScoreboardDetailFragment): List<String> {
        host.supportFragmentManager.beginTransaction().replace(host.container.id, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv)
        // Measured and laid out by hand at 1080 wide and at most 4000 tall, so the RecyclerView
        // binds the rows that fit. Rows beyond 4000 pixels would not be bound and their text would
        // not be seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return texts(list)
    }

    @Test
    fun recapAndBoxScorePagesShowTheGame() {
        val game = game()
        val live = show(ScoreboardDetailFragment.newInstance(feature(402), game, host.getString(R.string.scoreboard_tab_recap)))
        // line scores (a header row of the teams, then one column a period), recent updates, stat leaders, from the recap
        assertTrue(live.containsAll(listOf("Team", "HCP", "CAP", "1", "24", "20")))
        assertTrue(live.containsAll(listOf("Recent Updates", "5:12", "R. Okafor makes a 3-point jumper.", "Timeout: Pilots.")))
        assertTrue(live.containsAll(listOf("Stat Leaders", "Capital", "Harbor City", "Points", "R. Okafor", "27", "D. Lindqvist")))

        // The extra team name picks that team's box score page.
        val box = show(ScoreboardDetailFragment.newInstance(feature(402), game, host.getString(R.string.scoreboard_tab_box), "Foxes"))
        assertTrue(box.containsAll(listOf("Player Stats", "R. Okafor", "10-18", "27", "T. Varga", host.getString(R.string.did_not_play))))
        // A name from the recap's leaders must be absent from this box page.
        assertTrue(!box.contains("D. Lindqvist"))
    }

    @Test
    fun pagesBoundAgainShowTheirRowsOnce() {
        val game = game()
        for (fragment in listOf(ScoreboardDetailFragment.newInstance(feature(402), game, host.getString(R.string.scoreboard_tab_recap)),
                ScoreboardDetailFragment.newInstance(feature(402), game, host.getString(R.string.scoreboard_tab_box), "Foxes"))) {
            val first = show(fragment)
            // a refresh, or rows scrolled off and back, binds the same holders again
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv)
            // notifyDataSetChanged followed by a new measure and layout binds the rows again.
            // Equal lists show that a second bind adds no repeated rows or texts.
            list.adapter!!.notifyDataSetChanged()
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 4000)
            assertEquals(first, texts(list))
        }
    }

    @Test
    fun headerShowsTheScoreOrTheError() {
        // Image loader whose cache never holds a bitmap; only the header uses it.
        val loader = AnimatedImageLoader(Volley.newRequestQueue(host), object : ImageLoader.ImageCache {
            override fun getBitmap(url: String?): Bitmap? = null
            override fun putBitmap(url: String?, bitmap: Bitmap?) {}
        }, null)
        // The container is passed for layout params only; the header is attached after
        // setScoreboard.
        val header = LayoutInflater.from(host).inflate(R.layout.scoreboard_header_view, host.container, false) as ScoreboardHeaderView
        header.setScoreboard(feature(402), loader, false)
        host.container.addView(header)
        val score = header.findViewById<TextView>(R.id.large_top_line)
        // The header fetches its own game, so the test waits until the score line turns visible.
        settle { score.visibility == View.VISIBLE }
        // the home team won: its score comes first
        assertEquals("88 - 84", score.text.toString())
        assertEquals("Final", header.findViewById<TextView>(R.id.bottom_line).text.toString())
        // no countdown once the game is over
        assertEquals(View.INVISIBLE, header.findViewById<View>(R.id.timer_container).visibility)

        // Removed so the next header is the only one in the frame.
        host.container.removeView(header)
        val missing = LayoutInflater.from(host).inflate(R.layout.scoreboard_header_view, host.container, false) as ScoreboardHeaderView
        // Game 999 is unknown to the stub server. The test expects the connection-error text and a
        // 0 - 0 score for it.
        missing.setScoreboard(feature(999), loader, false)
        host.container.addView(missing)
        val bottom = missing.findViewById<TextView>(R.id.bottom_line)
        settle { bottom.visibility == View.VISIBLE }
        assertEquals(host.getString(R.string.connection_error), bottom.text.toString())
        assertEquals("0 - 0", missing.findViewById<TextView>(R.id.large_top_line).text.toString())
        host.container.removeView(missing)
    }

    @Test
    fun detailsHaveATabAPageOrTheMessage() {
        val game = game()
        val details = LayoutInflater.from(host).inflate(R.layout.scoreboard_detail_view, host.container, false) as ScoreboardDetailView
        host.container.addView(details)
        details.updateViews(feature(402), game)
        // done() is true on the first check, so this returns at once without idling. The tabs must
        // be in place when updateViews returns.
        settle { true }
        val tabs = details.findViewById<MainTabLayout>(R.id.scoreboard_details_tabs)
        assertEquals(listOf(host.getString(R.string.scoreboard_tab_recap), host.getString(R.string.scoreboard_tab_box)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.VISIBLE, tabs.visibility)

        // a game with neither live nor recap data has no pages, only the message
        val empty = LayoutInflater.from(host).inflate(R.layout.scoreboard_detail_view, host.container, false) as ScoreboardDetailView
        host.container.addView(empty)
        // Only a name and no status, so this game has neither live nor recap data.
        empty.updateViews(feature(402), SportsGame(name = "Later", status = null))
        val message = empty.findViewById<TextView>(R.id.scoreboard_detail_message)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(host.getString(R.string.error_game_details), message.text.toString())
        assertEquals(View.GONE, empty.findViewById<View>(R.id.scoreboard_details_tabs).visibility)
    }

    @Test
    fun detailsOfAGameWithDataHideAnEarlierMessage() {
        val game = game()
        val details = LayoutInflater.from(host).inflate(R.layout.scoreboard_detail_view, host.container, false) as ScoreboardDetailView
        host.container.addView(details)
        // Shows the message first, so the second updateViews must hide it again.
        details.updateViews(feature(402), SportsGame(name = "Later", status = null))
        details.updateViews(feature(402), game)
        assertEquals(View.GONE, details.findViewById<View>(R.id.scoreboard_detail_message).visibility)
    }
}
