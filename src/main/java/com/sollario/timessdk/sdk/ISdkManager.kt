/*
 * Declares the contract of the SDK manager, together with the getters inherited from
 * ISdkManagerGetters. It covers startup, remote config and settings, edition list download and
 * parsing, image selection, reading preferences and a destructive reset. Asynchronous results go
 * to caller-supplied listeners. downloadListEditions, parseListEditions and updateConfig also
 * return a Boolean alongside their callbacks.
 */
package com.sollario.timessdk.sdk

import android.app.Application
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.sollario.configlib.model.AppRatingConfig
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Settings
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.sdk.published.IPublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.utilities.Listeners

interface ISdkManager : ISdkManagerGetters {
    /**
     * Timestamps are accepted either as a string or as a Long, and every variant returns a
     * nullable string.
     */
    fun formatTimeStampToDate(input: String?): String?
    fun formatTimeStampToDate(input: Long): String?
    fun formatTimeStampToShortDate(input: String?): String?

    fun getApplicationId(): String

    fun getPlaceholderImageUrl(): String?

    fun getPlaceholderImagePath(): String?

    fun getScreenDensityScale(): Float

    /**
     * Builds the published-editions manager from a reader manager and a download manager.
     */
    fun createPublishedEditionsManager(readerManager: IReaderManager, downloadManager: IPublishedEditionsDownloadManager): IPublishedEditionsManager

    fun isDebugMode(): Boolean
    fun setDebugMode(isDebugMode: Boolean)


    /**
     * configListener defaults to null, so a model can be set without notification.
     */
    fun setConfigModel(configModel: ConfigModel?, configListener: ConfigListener? = null)

    fun loadSettings(): Boolean
    fun transformSettingsMenu(settings: Settings?): IConfigMenu?
    fun isSettingEnabled(configItem: IConfigItem?): Boolean
    fun isSettingActive(configItem: IConfigItem?): Boolean

    /**
     * The StartupListener is optional and defaults to null.
     */
    fun initSdk(application: Application, apiKey: String, startupListener: ReaderManager.StartupListener? = null)

    fun checkAsset(shouldUseLowRes: Boolean, image: String?, imageSmall: String?, editionGuid: String?): String?
    fun getLogo(templateEdition: TemplateEdition?): String?

    fun downloadListEditions(url: String? = null, cacheBuster: String? = null, editionCount: Int? = null, publicationGuid: String? = null, editionsListener: ListEditionsListener? = null): Boolean

    /**
     * Unlike downloadListEditions, this returns nothing and also accepts account and application
     * guids. Every parameter has a default.
     */
    fun downloadPreviewEditions(url: String? = null, cacheBuster: String? = null, editionCount: Int? = null, accountGuid: String? = null, applicationGuid: String? = null, publicationGuid: String? = null, editionsListener: ListEditionsListener? = null)
    /**
     * DownloadListEditionsContentListener calls this with the manager's applicationGuid when a
     * feed arrives, and the feed may be null.
     */
    fun parseListEditions(feed: Feed?, guid: String, editionsListener: ListEditionsListener? = null): Boolean

    fun getLowResImagesDefault(): Boolean

    fun shouldDownloadOnWifiOnly(): Boolean

    fun deleteEverything(context: AppCompatActivity, listener: Listeners.CompleteFailedListener?)

    fun restartApp(context: AppCompatActivity)

    fun handleVersionClicked(clicked: View?)

    val downloadWhileReadingDefault: Boolean
    fun getPromptForDownloadWhileReadingDefault(): Boolean
    fun shouldDownloadWhileReading(): Boolean
    fun shouldPromptForDownloadWhileReading(): Boolean
    fun isUsingPublishedEditions(): Boolean
    fun updateDownloadWhileReading()

    /**
     * The low-res choice is made per edition guid, which may be null.
     */
    fun shouldUseLowResImages(editionGuid: String?): Boolean
    fun lowResNotAvailable()
    fun saveLowResEdition(editionGuid: String?)

    fun getShouldUseFitToWidthDefault(): Boolean
    fun getShouldUseDoublePageModeDefault(): Boolean
    fun getShouldAllowDoubleTapToZoomDefault(): Boolean
    fun shouldAllowDoubleTapToZoom(): Boolean

    fun getCurrentTextSize(): Float

    /**
     * Only applicationGuid is required. The URLs and listeners default to null.
     */
    fun updateConfig(applicationGuid: String, cacheKeyUrl: String? = null, configUrl: String? = null, cacheKeyListener: CacheKeyListener? = null, configListener: ConfigListener? = null): Boolean

    /**
     * Both methods return downloader classes, not instances, and each is bounded to
     * IPublishedEditionDownloader.
     */
    fun getPublishedDownloaderClass(): Class<out IPublishedEditionDownloader>
    fun getReadOnTheFlyDownloaderClass(): Class<out IPublishedEditionDownloader>


    fun shouldPromptForAppRating(): Boolean

    fun getAppRatingConfig(): AppRatingConfig?

    val listEditionsParser: BasicParser<TemplateEdition>?
}
