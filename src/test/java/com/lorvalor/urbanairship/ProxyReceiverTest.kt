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
import org.robolectric.annotation.Config
import stubs.server.ContentServer
import stubs.server.StubServers

/** The push stack's plug-in installed on the app as ./start --hook does; its notification buttons' receiver. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProxyReceiverTest {

    private fun tap(type: String, url: String): Intent? = StartProgram.deliver(ProxyReceiver::class.java, StartProgram.intent(
        "additional_data/EXTRA_INTENT_TYPE=$type,additional_data/App URL=$url,additional_data/com.urbanairship.push.PUSH_ID=send-7"))

    @Test
    fun notificationButtonsReadAndSaveTheStory() {
        StubServers.startAll()
        val app = RuntimeEnvironment.getApplication() as LatApp
        StartProgram.install(listOf(UAirshipAppHook::class.java.name), app)
        StartProgram.build(MainActivity::class.java, StartProgram.intent(""), emptyList())
        val url = ContentServer.base() + "/sports/river-cup-final"

        // read: the story opens in the article pager from the activity in front; the push counts as the conversion
        assertEquals(LatArticlesActivity::class.java.name, tap("EXTRA_INTENT_TYPE_READ", url)!!.component!!.className)
        assertEquals("send-7", UAirship.shared().analytics.conversionSendId)
        // save: the story is kept among the saved articles
        assertNull(tap("EXTRA_INTENT_TYPE_SAVE", url))
        assertTrue(saved(app, url))
        // the article cache is one a process: the tests after start with no saved story
        app.contentManager.setUserArticleStatus(false, listOf(url), UserArticleStatus.Type.FAVORITE).subscribe()
        StartProgram.waitFor({ !saved(app, url) }, 100)
    }

    private fun saved(app: LatApp, url: String): Boolean {
        var saved: List<UserArticleStatus>? = null
        app.contentManager.getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE).subscribe { saved = it }
        StartProgram.waitFor({ saved != null }, 100)
        return saved!!.any { it.articleUrl == url }
    }
}
