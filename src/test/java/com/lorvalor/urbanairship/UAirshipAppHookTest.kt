/*
 * Boots the push stack on a minimal application and checks what installing the hook does to the
 * push SDK's process-wide state. Host builds its config from inline JSON and answers the main
 * controller with a dynamic proxy. The test resets the SDK's tags, installs the hook and drains
 * the main looper. It then reads the tags, the notification setting, and the factory and builder
 * provider wired into the notification service singleton.
 */
package com.lorvalor.urbanairship

import android.os.Looper
import com.google.gson.Gson
import com.lorvalor.android.volley.toolbox.Volley
import com.selrator.BaseApplication
import com.selrator.MainAppController
import com.selrator.config.AppConfig
import com.selrator.config.DefaultConfigManager
import com.selrator.config.SettingsConfig
import com.urbanairship.UAirship
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = UAirshipAppHookTest.Host::class)
class UAirshipAppHookTest {
    class Host : BaseApplication() {
        /**
         * Of the two push topics, only "Sports" is listed under autoSubscribeTopics, so only its
         * topicKey "sports" is expected among the tags.
         */
        private val config: AppConfig = Gson().fromJson("""{"notifications": {"autoSubscribeTopics": ["Sports"]},
            "pushTopics": [{"displayName": "Breaking news", "topicKey": "breaking"}, {"displayName": "Sports", "topicKey": "sports"}]}""",
            AppConfig::class.java)
        /**
         * Serves the inline config and no offline settings, so nothing is read from resources.
         */
        private val configs = object : DefaultConfigManager() {
            override fun getAppConfig(): AppConfig = config
            override fun getOfflineSettingsConfig(): SettingsConfig? = null
        }
        /**
         * lazy, so the Volley queue is created on first use of the controller rather than in a
         * field initializer that runs before the application's context is attached.
         */
        private val controller by lazy {
            val queue = Volley.newRequestQueue(this)
            // Every method except getRequestQueue returns null; a proxied method with a primitive
            // return type would throw on a null result.
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MainAppController::class.java)) { _, method, _ ->
                if (method.name == "getRequestQueue") queue else null
            } as MainAppController
        }

        override fun createAppStateListener() = BaseAppStateListener(null)
        override fun getConfigManager(): DefaultConfigManager = configs
        override fun getContentManager(): com.selrator.content.ContentManager? = null
        override fun getMainAppController(): MainAppController = controller
    }

    @Test
    fun startingThePushStackSubscribesTheConfiguredTopics() {
        val host = RuntimeEnvironment.getApplication() as Host
        // the push SDK is one per process: start from no tags
        UAirship.takeOff(host, null)
        UAirship.shared().pushManager.setTags(emptySet())
        // The looper is drained after install, so subscription work posted to the main thread has
        // run before the tags are read.
        UAirshipAppHook().install(host)
        shadowOf(Looper.getMainLooper()).idle()

        val push = UAirship.shared().pushManager
        assertEquals(setOf("sports"), push.tags)
        assertTrue(push.userNotificationsEnabled)
        // The SDK's factory must be the very instance held by the notification service singleton,
        // and the host's builder provider must have been handed to that singleton.
        assertSame(UrbanNotificationService.instance.notificationFactory, push.notificationFactory)
        assertSame(host.notificationBuilderProvider, UrbanNotificationService.instance.notificationBuilderProvider)
    }
}
