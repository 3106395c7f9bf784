/*
 * Tests VwoFmeHelper against the stub flag server. It covers which games are under test, how users
 * split between variations, how errors reach the listener, and how an event kept while offline is
 * sent later. startedClient starts the stubs, asks the helper to initialize, and polls until the
 * helper holds a client. flag reads the listener's answer right after getFlag returns, so the
 * tests depend on getFlag answering before it returns. The offline test changes the
 * featureflags.url system property, restores it in a finally block, and then runs UploadWorker by
 * hand.
 */
package com.fensaza

import android.app.Application
import android.os.Looper
import com.fensaza.interfaces.IVwoListener
import com.fensaza.models.user.GetFlag
import com.fensaza.models.user.VWOUserContext
import com.fensaza.services.UploadWorker
import com.github.eprst.murmur3.MurmurHash3
import featureflags.EventDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.SdkServer
import stubs.server.StubServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VwoFmeHelperTest {

    /**
     * Runs up to 100 rounds of 50 ms looper time plus a 50 ms real sleep; it returns the first
     * non-null client, otherwise the test fails with an AssertionError.
     */
    private fun startedClient(): VWO {
        StubServers.startAll()
        VwoFmeHelper.initVWO(RuntimeEnvironment.getApplication())
        for (i in 0 until 100) {
            VwoFmeHelper.getVWO_FME_INSTANCE()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        throw AssertionError("the flag client did not start")
    }

    /**
     * The subscriber value goes under the helper's own key; flagErrorsReachTheListener uses a
     * context without it for a user outside the test's segments.
     */
    private fun user(id: String, subscriber: Boolean) = VWOUserContext().apply {
        this.id = id
        customVariables = hashMapOf<String, Any>(VwoFmeHelper.getSUBSCRIBER() to subscriber)
    }

    /**
     * onSuccess stores the flag object and onFailure the message string, so callers cast by the
     * outcome they expect; null means neither was called before getFlag returned.
     */
    private fun flag(vwo: VWO, key: String, context: VWOUserContext): Any? {
        var answer: Any? = null
        vwo.getFlag(key, context, object : IVwoListener {
            override fun onSuccess(data: Any?) { answer = data }
            override fun onFailure(message: String?) { answer = message }
        })
        return answer
    }

    @Test
    fun gamesTestFollowsTheFlagServer() {
        val vwo = startedClient()
        assertTrue(VwoFmeHelper.isGameUnderTest("Daily Crossword"))
        // Surrounding spaces in the name are accepted, while a game not on the server's list is
        // not under test.
        assertTrue(VwoFmeHelper.isGameUnderTest(" Word Search "))
        assertFalse(VwoFmeHelper.isGameUnderTest("Chess"))

        // Forty users, alternating between subscriber and not, each get the games flag; the flag
        // has to be on for all of them, and each user's pulse variation is recorded.
        val pulse = (1..40).map { n ->
            val result = flag(vwo, VwoFmeHelper.getGAMES(), user("user$n", n % 2 == 0)) as GetFlag
            assertTrue(result.isEnabled())
            VwoFmeHelper.isABTestEnabled(result, VwoFmeHelper.getPULSEGAME())
        }
        assertTrue("both variations are given", pulse.contains(true) && pulse.contains(false))
        // each user keeps the variation first given
        (1..40).forEach { n ->
            val again = flag(vwo, VwoFmeHelper.getGAMES(), user("user$n", n % 2 == 0)) as GetFlag
            // pulse[n - 1] is user n's first answer, because the list starts at user 1.
            assertEquals(pulse[n - 1], VwoFmeHelper.isABTestEnabled(again, VwoFmeHelper.getPULSEGAME()))
        }
    }

    @Test
    fun aNonAsciiUserIsBucketedByTheBytesOfItsId() {
        val vwo = startedClient()
        val key = "games_pulse_test_Zoë".toByteArray()
        // The expected bucket comes from the UTF-8 bytes of the test key joined to the user id,
        // hashed with MurmurHash3 x86_32 and seed 1, then masked to read it as an unsigned 32-bit
        // value.
        val hash = MurmurHash3.murmurhash3_x86_32(key, 0, key.size, 1).toLong() and 0xFFFFFFFFL
        val result = flag(vwo, VwoFmeHelper.getGAMES(), user("Zoë", true)) as GetFlag
        // the test's second half of the buckets (5001..10000) is the pulse variation
        assertEquals(hash >= 1L shl 31, VwoFmeHelper.isABTestEnabled(result, VwoFmeHelper.getPULSEGAME()))
    }

    @Test
    fun flagErrorsReachTheListener() {
        val vwo = startedClient()
        // An unknown flag key yields the failure message, and an empty user id yields a message
        // about the user id.
        assertEquals("no flag puzzles", flag(vwo, "puzzles", user("user1", false)))
        assertTrue((flag(vwo, VwoFmeHelper.getGAMES(), user("", false)) as String).contains("user id"))
        // a user outside the test's segments gets the rollout only: flag on, no pulse
        val outside = flag(vwo, VwoFmeHelper.getGAMES(), VWOUserContext().apply { id = "reader" }) as GetFlag
        assertTrue(outside.isEnabled())
        assertFalse(VwoFmeHelper.isABTestEnabled(outside, VwoFmeHelper.getPULSEGAME()))
    }

    @Test
    fun eventsKeptOfflineAreSentByTheUploadWorker() {
        startedClient()
        val url = System.getProperty("featureflags.url")
        val before = SdkServer.events().size
        try {
            System.setProperty("featureflags.url", "http://127.0.0.1:9")
            VwoFmeHelper.trackGameVWOEvent("Sudoku", user("user7", true))
            // waitFor polls 100 times at 50 ms, about five seconds; the pending events come
            // grouped, so they are flattened before checking for any.
            val kept = waitFor { EventDispatcher.instance.pendingEvents().flatten().isNotEmpty() }
            assertTrue("the event is kept", kept)
            // A direct dispatch fails while the property points at the unreachable address, and
            // the event stays pending.
            assertFalse(runBlocking { EventDispatcher.dispatch("still offline") })
            assertTrue(EventDispatcher.instance.pendingEvents().flatten().isNotEmpty())
        } finally {
            System.setProperty("featureflags.url", url)
        }
        // The worker runs after the property is restored, so exactly one new event, for the
        // tracked game, reaches the stub server and nothing stays pending.
        val worker = UploadWorker(RuntimeEnvironment.getApplication(), workerParameters())
        assertEquals(androidx.work.ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertTrue(EventDispatcher.instance.pendingEvents().isEmpty())
        val sent = SdkServer.events().drop(before)
        assertEquals(1, sent.size)
        assertTrue(sent[0].contains("game_sudoku"))
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /**
     * Builds WorkerParameters by reflection through its only constructor: a random id, empty input
     * and tags, run attempt 0, and an executor that runs each task on the calling thread.
     */
    private fun workerParameters(): androidx.work.WorkerParameters {
        val executor = java.util.concurrent.Executor { it.run() }
        val taskExecutor = androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(executor)
        // the worker uses no factory or updater of the scheduler, so those stay null
        return androidx.work.WorkerParameters::class.java.constructors.single().newInstance(java.util.UUID.randomUUID(),
            androidx.work.Data.EMPTY, emptyList<String>(), androidx.work.WorkerParameters.RuntimeExtras(), 0, executor,
            taskExecutor, null, null, null) as androidx.work.WorkerParameters
    }
}
