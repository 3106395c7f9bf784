/*
 * Provides the base Application for apps built on this SDK. onCreate first records the instance in
 * the companion, then starts crash reporting only when a manifest meta-data key is present, then
 * installs a ViewPump font interceptor, and calls super.onCreate last. The overridden getters pass
 * straight through to WapoSDK. The companion exposes the same objects as static properties for
 * Java callers.
 */
package com.evrerel.sdk

import android.content.pm.PackageManager

import com.selrator.BaseApplication
import com.selrator.IMainApp
import com.selrator.MainAppController
import com.selrator.config.IConfigManager
import com.selrator.content.ContentManager
import com.selrator.content.ContentManagerEnvironment
import com.selrator.settings.UserPreferencesObserver
import com.selrator.sync.SyncSettings
import com.selrator.sync.Syncer
import com.selrator.sync.SyncerProvider
import com.evrerel.android.commons.util.DeviceUtils
import com.lorvalor.android.androidlive.util.LogUtil
import com.evrerel.sdk.crashwrapper.CrashWrapper
import com.lorvalor.android.volley.RequestQueue
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader

import rx.Observable

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

abstract class WapoApplication : BaseApplication(), IMainApp, UserPreferencesObserver, SyncerProvider {
    override fun getConfigManager(): IConfigManager {
        return WapoSDK.ConfigMgr.getConfigManager()
    }

    open fun getSyncSettings(): SyncSettings {
        return WapoSDK.getSyncSettings()
    }

    override fun getContentManager(): ContentManager {
        return WapoSDK.getContentManager()
    }

    override fun getSyncer(): Syncer {
        return WapoSDK.SectionSyncer.getSyncer()
    }

    override fun getMainAppController(): MainAppController {
        return WapoSDK.AppController.getAppController()
    }

    /**
     * The sync status comes from the content manager's trackingFilterRunningStatus observable,
     * which is fetched fresh from WapoSDK on each call.
     */
    override fun isSyncInProgress(): Observable<Boolean> {
        val contentManager = WapoSDK.getContentManager()
        return contentManager.trackingFilterRunningStatus
    }

    override fun onCreate() {
        // This is assigned before crash setup and super.onCreate, so any code reached from those
        // steps can already read instance.
        instance = this
        // Crash reporting starts only if the manifest meta-data has this key, and the user
        // identifier is set from the device id. Without the key, onCreate only logs a warning.
        if (checkMetaData("io.fabric.ApiKey")) {
            CrashWrapper.initAndStartSession(applicationContext)
            CrashWrapper.setUserIdentifier(DeviceUtils.getUniqueDeviceId(applicationContext))
        } else {
            LogUtil.w("WapoApplication", "Missing fabric api key")
        }
        // Installed before super.onCreate. Fonts are taken from each view's fontPath attribute.
        ViewPump.init(ViewPump.builder().addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder()
                .setFontAttrId(com.selrator.maincontroller.R.attr.fontPath)
                .build())).build())
        super.onCreate()
    }

    /**
     * Returns true only if the app's meta-data bundle holds the key. When the manifest has no
     * meta-data, metaData is null, containsKey throws NullPointerException, and the result is
     * false.
     */
    private fun checkMetaData(key: String): Boolean {
        return try {
            val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle = ai.metaData
            bundle.containsKey(key)
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (e: NullPointerException) {
            false
        }

    }

    companion object {
        /**
         * Reading this before onCreate runs throws UninitializedPropertyAccessException.
         */
        lateinit var instance: WapoApplication

        /**
         * These accessors cache nothing; each read delegates to WapoSDK.
         */
        @JvmStatic
        val appConfig: WapoConfig?
            get() = WapoSDK.ConfigMgr.getConfigManager().appConfig

        @JvmStatic
        val imageLoader: AnimatedImageLoader?
            get() = WapoSDK.getImageLoader()

        @JvmStatic
        val requestQueue: RequestQueue
            get() = WapoSDK.getRequestQueue()

        @JvmStatic
        val contentManagerEnvironment: ContentManagerEnvironment
            get() = WapoSDK.getContentManagerEnvironment()
    }
}
