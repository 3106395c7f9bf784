package com.lorvalor.urbanairship

import android.content.Intent
import com.dorbeza.LatApp
import com.dorbeza.activities.LatArticlesActivity
import com.dorbeza.activities.MainActivity
import com.dorbeza.start.StartProgram
import com.evrerel.flagship.features.articles.models.UserArticleStatus
import com.urbanairship.UAirship
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServers

/** The push stack's plug-in installed on the app as ./start --hook does; its notification buttons' receiver. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProxyReceiverTest {

    // the story as UAirshipNotificationFactory's buttons carry it: the intent's "url" beside the push's bundle
    private fun tap(type: String, url: String): Intent? = StartProgram.deliver(ProxyReceiver::class.java, StartProgram.intent(
        "additional_data/EXTRA_INTENT_TYPE=$type,url=$url,additional_data/com.urbanairship.push.PUSH_ID=send-7"))

    @Test
    fun notificationButtonsReadAndSaveTheStory() {
        StubServers.startAll()
        val app = RuntimeEnvironment.getApplication() as LatApp
        StartProgram.install(listOf(UAirshipAppHook::class.java.name), app)
        val story = "app://127.0.0.1:18302/sports/river-cup-final"
        val url = "https://127.0.0.1:18302/sports/river-cup-final"

        // read with no screen of the app in front: the main screen starts afresh and opens the story
        val main = StartProgram.build(MainActivity::class.java, tap("EXTRA_INTENT_TYPE_READ", story)!!, emptyList())
        assertEquals(url, shadowOf(main).nextStartedActivity.getStringExtra("ArticlesActivity.article"))
        // read: the story opens in the article pager from the activity in front; the push counts as the conversion
        assertEquals(LatArticlesActivity::class.java.name, tap("EXTRA_INTENT_TYPE_READ", story)!!.component!!.className)
        assertEquals("send-7", UAirship.shared().analytics.conversionSendId)
        // save: the story is kept among the saved articles, under the address that Read opens
        assertNull(tap("EXTRA_INTENT_TYPE_SAVE", story))
        assertTrue(takeSaved(app, url))
    }

    companion object {
        /** Whether the story is among the saved articles; takes it off again (the article cache is one a process: the
         *  tests after start with no saved story). */
        @JvmStatic
        fun takeSaved(app: LatApp, url: String): Boolean {
            StartProgram.waitFor({ saved(app).any { it.articleUrl == url } }, 50)
            val was = saved(app).any { it.articleUrl == url }
            app.contentManager.setUserArticleStatus(false, listOf(url), UserArticleStatus.Type.FAVORITE).subscribe()
            StartProgram.waitFor({ saved(app).none { it.articleUrl == url } }, 100)
            return was
        }

        private fun saved(app: LatApp): List<UserArticleStatus> {
            var saved: List<UserArticleStatus>? = null
            app.contentManager.getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE).subscribe { saved = it }
            StartProgram.waitFor({ saved != null }, 100)
            return saved!!
        }
    }
}
