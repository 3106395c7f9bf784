/*
 * Robolectric tests of SportsService against stub servers, using a bare activity whose scoreboard
 * base url comes from the scoreboards.url system property. Answers records each onResponse as a
 * pair of the game and its cached flag, and counts failures. await runs the main looper and sleeps
 * until enough callbacks have arrived. One test checks the parsed fields of a live game and that a
 * repeat fetch is answered from the cache. The other checks that an unknown game answers null and
 * that a newer fetch cancels the one before it.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.misc

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.evrerel.flagship.features.sections.model.GameStatus
import com.evrerel.flagship.features.sections.model.SportsGame
import com.evrerel.flagship.features.sections.model.Stat
import com.evrerel.flagship.features.sections.model.StatType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
@Config(application = Application::class)
class SportsServiceTest {

    class Host : Activity(), ScoreboardActivity {
        override fun getScoreboardBaseUrl(): String = System.getProperty("scoreboards.url")!!
        override fun isPhone() = true
        override fun isNightModeOn() = false
    }

    /**
     * Responses are appended in arrival order, so index 0 is the first answer.
     */
    private class Answers : SportsService.NetworkListener {
        val games = ArrayList<Pair<SportsGame?, Boolean>>()
        var failures = 0
        override fun onFailure(t: Throwable?) { failures++ }
        override fun onResponse(result: SportsGame?, isCached: Boolean) { games.add(result to isCached) }
    }

    private lateinit var host: Host

    @Before
    fun startServer() {
        StubServers.startAll()
        host = Robolectric.buildActivity(Host::class.java).setup().get()
    }

    /**
     * Counts responses and failures together, so a failure also ends the wait. After 100 rounds of
     * 50 ms looper time plus 50 ms real sleep, it throws.
     */
    private fun await(answers: Answers, count: Int) {
        for (i in 0 until 100) {
            if (answers.games.size + answers.failures >= count) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        throw AssertionError("no answer from the scoreboard API")
    }

    @Test
    fun gameIsFetchedParsedAndThenServedFromTheCache() {
        val answers = Answers()
        val service = SportsService(host, answers)
        service.fetchGame("nba", 401)
        await(answers, 1)
        val (game, cached) = answers.games[0]
        // The first fetch has nothing cached, so its answer must not be marked cached.
        assertFalse(cached)
        assertEquals(GameStatus.LIVE, game!!.status)
        assertEquals("4th quarter, 5:12", game.header?.description)
        assertEquals(4, game.live?.scores?.size)
        // The test expects null, not an empty string, for the second update's missing time.
        assertNull(game.live?.updates?.get(1)?.time)
        val okafor = game.box!!.home!![0]
        assertEquals(StatType.BASKETBALL, okafor.type)
        assertEquals("27", okafor.playerStats!![Stat.POINTS])
        // keys that name no stat are dropped
        assertEquals(5, okafor.playerStats!!.size)
        // a player with no stats has none
        assertEquals(false, game.box!!.home!![1].played)
        assertNull(game.box!!.home!![1].playerStats)
        // numbers are read as text
        assertEquals("36", game.box!!.away!![0].playerStats!![Stat.MINUTES])

        // unchanged on the server: the answer comes from the cache
        service.fetchGame("nba", 401)
        await(answers, 2)
        assertEquals(GameStatus.LIVE, answers.games[1].first?.status)
        // true marks the answer as served from the cache.
        assertTrue(answers.games[1].second)
    }

    @Test
    fun unknownGameAndCancelledFetches() {
        val answers = Answers()
        val service = SportsService(host, answers)
        service.fetchGame("nba", 999)
        await(answers, 1)
        // An unknown game comes back as a null game in onResponse, not a failure, and is not
        // marked cached.
        assertEquals(listOf<Pair<SportsGame?, Boolean>>(null to false), answers.games)

        // a newer fetch cancels the one before: only the latest answers, and the cancelled one is no failure
        service.fetchGame("nba", 999)
        service.fetchGame("nba", 401)
        await(answers, 2)
        // Extra looper time lets any late answer from the cancelled fetch arrive before the counts
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Two answers in all: the first 999 fetch and the 401 fetch. The cancelled second 999
        // fetch adds none.
        assertEquals(2, answers.games.size)
        assertEquals(0, answers.failures)
        // The second answer belongs to the newer fetch, game 401.
        assertEquals("Foxes", answers.games[1].first?.teams?.home?.name)
    }
}
