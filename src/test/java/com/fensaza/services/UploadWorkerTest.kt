/*
 * Runs the whole app from MainActivity and taps through Sections to Games while the
 * featureflags.outage property is set. It then checks that the unique upload work succeeded and
 * that the stub server received both game events. The After method turns the outage off and clears
 * WorkManagerImpl's static instances by reflection.
 */
package com.fensaza.services

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dorbeza.activities.MainActivity
import com.dorbeza.start.StartProgram
import featureflags.OfflineEventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.SdkServer
import stubs.server.StubServers

/** The app's games landing tracks a game's event; one the flag server can't take is sent later by the UploadWorker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UploadWorkerTest {

    @After
    fun oneWorkManagerATest() {
        System.setProperty("featureflags.outage", "0")
        // WorkManager is one a process: the next test's application starts without this one's
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun aGameEventTheServerRefusedIsSentByTheWorker() {
        StubServers.startAll()
        StartProgram.setUpProviders()
        val main = StartProgram.build(MainActivity::class.java, StartProgram.intent(""), emptyList())
        StartProgram.settle(main)
        // The count is taken before the outage, so only events sent afterwards are compared.
        val before = SdkServer.events().size
        System.setProperty("featureflags.outage", "1")
        for (text in listOf("Sections", "Games")) {
            assertTrue(StartProgram.tap(main.window.decorView, text))
            StartProgram.settle(main)
        }
        val work = { WorkManager.getInstance(main).getWorkInfosForUniqueWork(OfflineEventListener.UPLOAD_WORK).get() }
        // Polls until the first work entry under UPLOAD_WORK has succeeded, passing a limit of 300
        // to StartProgram; the next line then requires exactly one entry.
        StartProgram.waitFor({ work().firstOrNull()?.state == WorkInfo.State.SUCCEEDED }, 300)
        assertEquals(WorkInfo.State.SUCCEEDED, work().single().state)
        val sent = SdkServer.events().drop(before)
        // Each game's event has to appear somewhere among the events sent after the count, in any
        // order.
        assertTrue(listOf("game_daily_crossword", "game_word_search").all { game -> sent.any { it.contains(game) } })
    }
}
