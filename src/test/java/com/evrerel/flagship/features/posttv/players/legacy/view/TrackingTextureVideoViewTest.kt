/*
 * Checks that the view reports an ad pause to its callbacks with the very AdMediaInfo it was
 * given. A reflection proxy stands in for the callback, recording each call's method name with its
 * first argument, or null when there is none; comparing the whole list also proves setVideoPath
 * and pause fired no other callback.
 */
package com.evrerel.flagship.features.posttv.players.legacy.view

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackingTextureVideoViewTest {

    @Test
    fun adCallbacksHearTheAdTheViewWasGiven() {
        val heard = ArrayList<Any?>()
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoAdPlayerCallback::class.java)) { _, method, args ->
            heard.add(method.name to args?.first()); null } as VideoAdPlayerCallback
        val view = TrackingTextureVideoView(RuntimeEnvironment.getApplication())
        val ad = AdMediaInfo("http://127.0.0.1:18302/ad.mp4")
        view.addCallback(callback)
        view.setVideoPath(ad)
        view.pause()
        assertEquals(listOf("onPause" to ad), heard)
    }
}
