/*
 * Checks the page the player SDK loads into its web view and the rules of its measurement session
 * service. The first test builds script tags for each tag type and player type and assembles whole
 * pages in both script-placement modes. It asserts on fragments of the generated HTML. The second
 * test takes one OMService through activation, a started session, obstruction changes and
 * finishing. It expects OMServiceException for each call made out of order.
 */
package com.quadator.connatixplayersdk.internal

import android.app.Application
import android.view.View
import android.webkit.WebView
import com.quadator.connatixplayersdk.external.ObstructionPurpose
import com.quadator.connatixplayersdk.external.PlayerType
import com.quadator.connatixplayersdk.internal.imasdk.models.IMAPlayerAdEventType
import com.quadator.connatixplayersdk.internal.managers.HTMLFactory
import com.quadator.connatixplayersdk.internal.managers.TagType
import com.quadator.connatixplayersdk.internal.models.HTMLStruct
import com.quadator.connatixplayersdk.internal.models.Mode
import com.quadator.connatixplayersdk.internal.omsdk.OMService
import com.quadator.connatixplayersdk.internal.omsdk.OMServiceException
import com.quadator.connatixplayersdk.internal.omsdk.OMServiceListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerPageTest {

    @Test
    fun playerPageIsAssembledForEachPlayerType() {
        // A render tag for the ELEMENTS player embeds the config object in the type's prefix call
        // and registers listeners on window.player.
        val render = HTMLFactory.formHTMLTag(TagType.renderScriptTag, "", "{playerId:'p1'}", PlayerType.ELEMENTS)
        assertTrue(render.contains("${PlayerType.ELEMENTS.prefix}({playerId:'p1'}).render('ConnatixAndroidSDK'"))
        assertTrue(render.contains("window.player.on('videoStarted'"))
        // every ad event of the page's ad service is forwarded
        IMAPlayerAdEventType.values().forEach { assertTrue(render.contains("externalAdService.on('${it.value}'")) }
        // The PLAYSPACE render tag carries a contentStart listener.
        assertTrue(HTMLFactory.formHTMLTag(TagType.renderScriptTag, "", "{}", PlayerType.PLAYSPACE)
            .contains("window.player.on('contentStart'"))

        // The loader's src is the playspace path with the given id appended as-is; the space in "c
        // 1" passes through unencoded.
        val loader = HTMLFactory.formHTMLTag(TagType.playerScriptTag, "", API.apiPathForPlayerType(PlayerType.PLAYSPACE, "c 1"),
            PlayerType.PLAYSPACE)
        assertTrue(loader.startsWith("<script>window.${PlayerType.PLAYSPACE.prefix}={},"))
        assertTrue(loader.endsWith("src=\"${API.playspace.path}?cid=c 1\"></script>"))
        // A generic tag with inline code wraps that code, as in <script>x()</script>; given a
        // source, it emits an empty script element with that src.
        assertEquals("<script>x()</script>", HTMLFactory.formHTMLTag(TagType.genericScriptTag, "", "x()", PlayerType.ELEMENTS))
        assertEquals("<script src=\"a.js\"></script>", HTMLFactory.formHTMLTag(TagType.genericScriptTag, "a.js", "", PlayerType.ELEMENTS))

        // scriptInHeader places the script after the head content and before a meta tag;
        // scriptInBody places it after the body content, inside body.
        val head = HTMLFactory.getHTMLCode(HTMLStruct("<title>t</title>", "<div></div>", "<script>s</script>", Mode.scriptInHeader))
        assertTrue(head.contains("<head><title>t</title><script>s</script><meta"))
        val body = HTMLFactory.getHTMLCode(HTMLStruct("<title>t</title>", "<div></div>", "<script>s</script>", Mode.scriptInBody))
        assertTrue(body.contains("<body><div></div><script>s</script></body>"))
    }

    @Test
    fun measurementSessionRules() {
        val context = RuntimeEnvironment.getApplication()
        val service = OMService(context, WebView(context))
        // Before activate, finishing a session or adding an obstruction throws.
        assertThrows(OMServiceException::class.java) { service.finishAdSession() }
        assertThrows(OMServiceException::class.java) { service.addFriendlyObstruction(View(context), ObstructionPurpose.OTHER, null) }
        service.activate()
        // A second activate throws, so activation can happen only once per service.
        assertThrows(OMServiceException::class.java) { service.activate() }

        var started = 0
        // The listener runs before startAdSession returns, so the counter is already 1 on the next
        // line.
        service.startAdSession(object : OMServiceListener {
            override fun onStartAdSession() { started++ }
        })
        assertEquals(1, started)
        val controls = View(context)
        service.addFriendlyObstruction(controls, ObstructionPurpose.VIDEO_CONTROLS, "controls")
        service.removeFriendlyObstruction(controls)
        service.finishAdSession()
        // After finishAdSession, removing an obstruction throws again.
        assertThrows(OMServiceException::class.java) { service.removeFriendlyObstruction(controls) }
    }
}
