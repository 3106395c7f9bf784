/*
 * Checks how the custom notification factory turns push messages into notifications and records
 * them in the alert store. The @Before method builds a fresh store and installs a notification
 * service singleton that shares the store and date format and uses a stub builder provider. It
 * then wraps the SDK's default factory. push() builds a message with a fixed alert and title and
 * an optional actions JSON. Each test enables alerts or leaves them off, then inspects the
 * buttons, their pending intents and the kept entries.
 */
package com.lorvalor.urbanairship

import android.app.Application
import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evrerel.flagship.content.notifications.NotificationData
import com.evrerel.flagship.features.notification.NotificationBuilderProvider
import com.lorvalor.android.volley.RequestQueue
import com.lorvalor.android.volley.toolbox.ImageLoader
import com.lorvalor.android.volley.toolbox.Volley
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.DefaultNotificationFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Observable
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UAirshipNotificationFactoryTest {
    /**
     * Receiver named by the provider for both buttons; the notifications' intents are still
     * asserted to target ProxyReceiver.
     */
    class ReadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

    /**
     * Builder provider with zero resource ids for the large icon and labels and a platform icon
     * for the small one. Its image loader and request queue throw, and its article data is an
     * empty observable, so no story data is fetched.
     */
    private class Provider : NotificationBuilderProvider {
        override fun getLargePushIcon() = 0
        override fun getPushIcon() = android.R.drawable.ic_dialog_info
        override fun getMainActivity(): Class<*>? = null
        override fun getReadActionButtonResId() = 0
        override fun getSaveActionButtonResId() = 0
        override fun getReadArticleReceiver(): Class<*> = ReadReceiver::class.java
        override fun getSaveArticleReceiver(): Class<*> = ReadReceiver::class.java
        override fun getImageLoader(): ImageLoader = throw UnsupportedOperationException()
        override fun getRequestQueue(): RequestQueue = throw UnsupportedOperationException()
        override fun getArticleDataHolder(storyUrl: String): Observable<NotificationData> = Observable.empty()
    }

    private lateinit var app: Application
    private lateinit var store: UrbanAlertsStorage
    private lateinit var factory: UAirshipNotificationFactory

    @Before
    fun pushStack() {
        app = RuntimeEnvironment.getApplication()
        val format = SimpleDateFormat("M/dd/yyyy h:mm a", Locale.US)
        store = UrbanAlertsStorage(app, format)
        // The service singleton is replaced in every test, so it carries the store and format this
        // test reads and no state from an earlier test.
        UrbanNotificationService.instance = UrbanNotificationService().apply {
            simpleDateFormat = format
            alertDataStore = store
            notificationBuilderProvider = Provider()
        }
        // The factory gets its own Volley queue, separate from the provider's throwing one.
        factory = UAirshipNotificationFactory(app, DefaultNotificationFactory(app), Volley.newRequestQueue(app))
    }

    private fun push(actions: String?) = PushMessage(Bundle().apply {
        putString("com.urbanairship.push.ALERT", "Council votes on the budget")
        putString("com.urbanairship.title", "Breaking")
        // Without actions the message has no "^d" or "^u" link, which the tests treat as a plain
        // push.
        if (actions != null) putString("com.urbanairship.actions", actions)
    })

    @Test
    fun storyPushGetsReadAndSaveButtonsAndIsKept() {
        store.setAlertEnabled(true)
        // The "^d" action carries the story URL, and notification id 41 comes back as the kept
        // entry's notifId in string form.
        val notification = factory.createNotification(push("{\"^d\": \"https://news.example/2026/budget\"}"), 41)!!
        assertEquals("Breaking", shadowOf(notification).contentTitle.toString())
        assertEquals(2, notification.actions.size)
        // both buttons go through the push stack's receiver, with the story and which button it was
        val read = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertEquals(ProxyReceiver::class.java.name, read.component!!.className)
        assertEquals("https://news.example/2026/budget", read.getStringExtra("url"))
        assertEquals("EXTRA_INTENT_TYPE_READ", read.getBundleExtra("additional_data")!!.getString("EXTRA_INTENT_TYPE"))
        assertEquals("EXTRA_INTENT_TYPE_SAVE",
            shadowOf(notification.actions[1].actionIntent).savedIntent.getBundleExtra("additional_data")!!.getString("EXTRA_INTENT_TYPE"))

        // single() fails unless exactly one entry was kept, which holds because the store is new
        // in every test.
        val kept = store.getAll().single()
        assertEquals("https://news.example/2026/budget", kept.storyUrl)
        assertEquals("TYPE_DEEP_LINK", kept.type)
        assertEquals("41", kept.notifId)
    }

    @Test
    fun webLinkWinsAndPlainPushesFallBackToTheDefaultNotification() {
        store.setAlertEnabled(true)
        // With both "^d" and "^u" present, the kept type is WEB and only one button is added.
        val both = factory.createNotification(push("{\"^d\": \"app://story/1\", \"^u\": \"https://news.example/live\"}"), 42)!!
        // a web story can be read but not saved
        assertEquals(1, both.actions.size)
        assertEquals("WEB", store.getAll().single { it.notifId == "42" }.type)

        val plain: Notification = factory.createNotification(push(null), 43)!!
        // actions may be null on a notification with no buttons, hence the fallback to 0.
        assertEquals(0, plain.actions?.size ?: 0)
        assertEquals("Council votes on the budget", shadowOf(plain).contentText.toString())
        assertTrue(store.getAll().any { it.notifId == "43" })
    }

    @Test
    fun nothingShowsOrIsKeptWhileAlertsAreOff() {
        // Alerts are never enabled in this test, so createNotification returns null and the store
        // stays empty.
        assertNull(factory.createNotification(push("{\"^d\": \"https://news.example/x\"}"), 44))
        assertTrue(store.getAll().isEmpty())
    }
}
