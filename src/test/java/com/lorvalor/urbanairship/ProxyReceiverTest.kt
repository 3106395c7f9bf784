package com.lorvalor.urbanairship

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evrerel.flagship.content.notifications.NotificationData
import com.evrerel.flagship.features.notification.NotificationBuilderProvider
import com.lorvalor.android.volley.RequestQueue
import com.lorvalor.android.volley.toolbox.ImageLoader
import com.urbanairship.UAirship
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Observable

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProxyReceiverTest {
    class ReadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    class SaveReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    private class Provider : NotificationBuilderProvider {
        override fun getLargePushIcon() = 0
        override fun getPushIcon() = 0
        override fun getMainActivity(): Class<*>? = null
        override fun getReadActionButtonResId() = 0
        override fun getSaveActionButtonResId() = 0
        override fun getReadArticleReceiver(): Class<*> = ReadReceiver::class.java
        override fun getSaveArticleReceiver(): Class<*> = SaveReceiver::class.java
        override fun getImageLoader(): ImageLoader = throw UnsupportedOperationException()
        override fun getRequestQueue(): RequestQueue = throw UnsupportedOperationException()
        override fun getArticleDataHolder(storyUrl: String): Observable<NotificationData> = Observable.empty()
    }

    private lateinit var app: Application

    @Before
    fun pushStack() {
        app = RuntimeEnvironment.getApplication()
        UAirship.takeOff(app, null)
        UrbanNotificationService.instance = UrbanNotificationService().apply { notificationBuilderProvider = Provider() }
    }

    private fun tap(type: String?): Intent? {
        val sent = shadowOf(app).broadcastIntents.size
        val data = Bundle().apply {
            putString("EXTRA_INTENT_TYPE", type)
            putString("com.urbanairship.push.PUSH_ID", "send-7")
            putString("com.urbanairship.metadata", "meta-7")
        }
        ProxyReceiver().onReceive(app, Intent("read").putExtra("additional_data", data))
        return shadowOf(app).broadcastIntents.drop(sent).lastOrNull()
    }

    @Test
    fun notificationButtonsReachTheAppsReceivers() {
        assertEquals(ReadReceiver::class.java.name, tap("EXTRA_INTENT_TYPE_READ")!!.component!!.className)
        // the push that led here counts as the conversion
        assertEquals("send-7", UAirship.shared().analytics.conversionSendId)
        assertEquals("meta-7", UAirship.shared().analytics.conversionMetadata)
        // any other button saves
        assertEquals(SaveReceiver::class.java.name, tap("EXTRA_INTENT_TYPE_SAVE")!!.component!!.className)
        assertEquals(SaveReceiver::class.java.name, tap(null)!!.component!!.className)

        // a tap without the notification's data goes nowhere
        val sent = shadowOf(app).broadcastIntents.size
        ProxyReceiver().onReceive(app, Intent("read"))
        assertTrue(shadowOf(app).broadcastIntents.size == sent)
    }
}
