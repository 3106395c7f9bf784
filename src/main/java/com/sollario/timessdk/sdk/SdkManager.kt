/*
 * Boots the reader manager, keeps user settings and the downloaded config in memory, and answers
 * the reader's questions about dates, logos, cached image assets and which toolbar settings are
 * enabled or active. initSdk must run first. Only when the reader reports it is set up does it
 * fill in the context, formatters, settings, config instance, published-edition managers, action
 * observer and consent manager, and most other methods quietly do nothing while those are still
 * null. Setting changes arrive as Actions through handledAction, which routes them to
 * updateSetting; that method updates the m-fields and writes SharedPreferences and Crashlytics
 * custom keys. New configs flow from updateConfig into setConfigModel, which patches in defaults
 * and then refreshes the parser, tracking, placeholder image and consent in a fixed order, while
 * edition lists are fetched as feeds, parsed and cached per publication GUID.
 */
package com.sollario.timessdk.sdk

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.Alternative
import com.sollario.configlib.model.AppRatingConfig
import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Item
import com.sollario.configlib.model.Settings
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.automation.IAutoCleaner
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.reader_sdk.component.parser.ListParser
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.parser.published.PublishedEditionParser
import com.sollario.timessdk.sdk.manager.ConsentManager
import com.sollario.timessdk.sdk.manager.SdkReaderManager
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.sdk.published.IPublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager
import com.sollario.timessdk.sdk.published.PublishedEditionDownloader
import com.sollario.timessdk.sdk.published.PublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.PublishedEditionsManager
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.timessdk.util.builder.DefaultStyleBuilder
import com.sollario.timessdk.util.builder.DeveloperMenuBuilder
import com.sollario.timessdk.util.builder.PrivacyPolicyMenuBuilder
import com.sollario.timessdk.util.builder.RegistrationMenuBuilder
import com.sollario.timessdk.util.builder.SubscriptionsMenuBuilder
import com.sollario.utilities.DateManipUtils
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Open so that an app can subclass it and replace the factories (reader manager, consent manager,
 * editions manager, menu and style builders, downloader classes) and hooks such as
 * updateDownloadWhileReading. Most methods catch Throwable and pass it to reportError instead of
 * letting it reach the app.
 */
open class SdkManager : ISdkManager {
    /**
     * Stored from initSdk. The listener passed there is sent startupVerdict(true) once the
     * managers set up in the setup callback exist.
     */
    var mStartupListener: ReaderManager.StartupListener? = null

    var fcmToken: String? = null
    var firebaseInstallationId: String? = null
    /**
     * Created in initSdk through createConsentManager and initialised by updateConsentConfig each
     * time a config is set; stays null until the reader finishes setup.
     */
    open var consentManager: ConsentManager? = null

    /**
     * lateinit, assigned from a string resource inside initSdk's setup callback. Reading it
     * earlier, as getApplicationId or the publicationGuid fallback in downloadListEditions do,
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var applicationGuid: String
    private var accountGuid: String? = null

    /**
     * Chooses the published-editions source. It is loaded from the usePreviewMode preference,
     * switched by updateSetting, set to false in memory by reloadViaAppCode, and selects the
     * edition parser in updatePublishedSettings.
     */
    protected open var mIsUsePublishedEditions: Boolean = true
    protected open var mPublishedEditionsDownloadManager: IPublishedEditionsDownloadManager? = null
    protected open var mPublishedEditionsManager: IPublishedEditionsManager? = null
    open var mAppContext: Context? = null
    open var mReaderManager: IReaderManager? = null
    protected open var mConfigInstance: ConfigInstance? = null
    /**
     * Edition lists cached per publication GUID, filled by parseListEditions and setEditions. It
     * is null until setup succeeds, so before then getEditions returns null and writes to it are
     * dropped.
     */
    protected open var mEditions: HashMap<String, List<TemplateEdition>>? = null
    protected open var mConfigModel: ConfigModel? = null
    /**
     * Global low-resolution preference. shouldUseLowResImages can still return true for a single
     * edition recorded by saveLowResEdition even when this is false.
     */
    protected open var mUseLowResImages: Boolean = false
    protected open var mDownloadWhileReading: Boolean = false
    protected open var mShouldPromptForDownloadWhileReading: Boolean = false
    protected open var mEnableDoubleTapToZoom: Boolean = true
    protected open var mIsDebugMode: Boolean = false
    /**
     * Captured once at setup from DeviceUtils; stays 1 until then.
     */
    protected open var mScreenDensityScale: Float = 1f

    /**
     * Relative text scale produced by convertToTextSize, for example 1.5 for textSizeLarge;
     * persisted as prefTextSize.
     */
    protected open var mCurrentTextSize: Float = 1f
    /**
     * Parses edition date strings with the ps_dateFormat_editionDate pattern. Its time zone is set
     * to GMT at setup, so the input is read as GMT whatever the device zone is.
     */
    protected open var mTimeStampFormatter: SimpleDateFormat? = null
    /**
     * Output pattern for full edition dates, formatted in the device's default time zone.
     */
    protected open var mEditionDateFormatter: SimpleDateFormat? = null
    /**
     * Short output pattern: full weekday name, abbreviated month, day and four-digit year, in the
     * device's default time zone.
     */
    protected open var mEditionShortDateFormatter: SimpleDateFormat? = null
    /**
     * Kept in a field so the instance added to the action manager and the instance enabled on it
     * are the same object.
     */
    protected open var mActionListener: IActionListener? = null
    protected open var mAppRatingConfig: AppRatingConfig? = null
    /**
     * Tap counter for the hidden developer gesture in handleVersionClicked; each tap schedules a
     * reset to zero.
     */
    private var mVersionClicks = 0

    /**
     * Initialises the reader manager and, once it is set up, the SDK's own managers.
     */
    override fun initSdk(
        application: Application,
        apiKey: String,
        startupListener: ReaderManager.StartupListener?
    ) {
        // A failure in the init call or in the setup callback is reported rather than thrown to
        // the app.
        try {
            mStartupListener = startupListener

            // The lambda receives the setup result. When isSetup is false, none of the fields
            // below are filled and this class sends the startup listener no verdict.
            ReaderManagerInstance.init(initReaderManager(application), apiKey) { isSetup ->
                if (isSetup) {
                    try {
                        // The resource lookups come first so that applicationGuid is set before
                        // any later step in this block reads it.
                        applicationGuid = application.getString(R.string.applicationGuid)
                        accountGuid = application.getString(R.string.accountGuid)

                        // A new map is created each time setup succeeds, so edition lists cached
                        // by an earlier setup are discarded.
                        mEditions = HashMap()
                        // Takes the singleton from ReaderManagerInstance rather than keeping the
                        // object initReaderManager returned; the cast allows null.
                        mReaderManager = ReaderManagerInstance.getInstance() as IReaderManager?
                        mAppContext = application
                        mScreenDensityScale = DeviceUtils.getScreenDensityScale(application)
                        mTimeStampFormatter = SimpleDateFormat(
                            application.getString(R.string.ps_dateFormat_editionDate),
                            Locale.getDefault()
                        )
                        // GMT applies only to this parsing formatter; the two output formatters
                        // keep the device zone.
                        mTimeStampFormatter?.timeZone = TimeZone.getTimeZone("GMT")
                        mEditionDateFormatter = SimpleDateFormat(
                            application.getString(R.string.ps_dateFormat_editionDateOutput),
                            Locale.getDefault()
                        )
                        // Fixed pattern, localised with the default locale, used only by
                        // formatTimeStampToShortDate.
                        mEditionShortDateFormatter =
                            SimpleDateFormat("EEEE MMM d yyyy", Locale.getDefault())

                        // Runs after mReaderManager is assigned so that loadSettings can pass the
                        // wifi preference to the reader and reach its application context for the
                        // Crashlytics keys; earlier, those steps would be skipped on null.
                        loadSettings()

                        mReaderManager?.let { readerManager ->
                            mConfigInstance = ConfigInstance(readerManager)
                            mConfigInstance?.mDownloadOnWifiOnly =
                                readerManager.isDownloadOnWifiOnly

                            // Built from the two overridable downloader-class getters, so a
                            // subclass changes how published and on-the-fly editions download by
                            // overriding those getters before initSdk runs.
                            mPublishedEditionsDownloadManager =
                                PublishedEditionsDownloadManager(
                                    readerManager, getPublishedDownloaderClass(), getReadOnTheFlyDownloaderClass()
                                )

                            // The editions manager needs the download manager, so it is only
                            // created when that manager exists.
                            mPublishedEditionsDownloadManager?.let { downloadManager ->
                                mPublishedEditionsManager =
                                    createPublishedEditionsManager(readerManager, downloadManager)
                            }

                            // Gives the new editions manager the same wifi-only flag that the
                            // reader and config instance already hold.
                            mPublishedEditionsManager?.setDownloadOnWifiOnly(readerManager.isDownloadOnWifiOnly)


                            // Every action from the reader's action manager goes to handledAction,
                            // whose Boolean result becomes the listener's result.
                            mActionListener = IActionListener { action ->
                                handledAction(
                                    action
                                )
                            }

                            // The same listener object is added to and then enabled on the
                            // reader's action manager; from then on UPDATE_SETTING and the other
                            // handled actions reach this class.
                            readerManager.actionManager.addObserver(mActionListener)
                            readerManager.actionManager.enableObserver(mActionListener)


                            // Created last; its init call is deferred to updateConsentConfig,
                            // which runs each time a config is set.
                            consentManager = createConsentManager(readerManager)

                            // Sent only after the managers above exist, so getReaderManager and
                            // getPublishedEditionsManager already return the new instances when
                            // the listener runs.
                            startupListener?.startupVerdict(true)
                        }
                    } catch (t: Throwable) {
                        // Errors inside the setup callback are reported here; the outer catch only
                        // sees errors thrown while the init call itself is made.
                        reportError(t)
                    }
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Hook for a subclass to supply its own ReaderManager type; initSdk calls it before the API
     * key is applied.
     */
    protected open fun initReaderManager(application: Application): ReaderManager {
        return SdkReaderManager(application)
    }

    /**
     * Hook called from initSdk's setup callback with the download manager built there.
     */
    override fun createPublishedEditionsManager(
        readerManager: IReaderManager, downloadManager: IPublishedEditionsDownloadManager
    ): IPublishedEditionsManager {
        return PublishedEditionsManager(readerManager, downloadManager)
    }

    /**
     * Hook called once from initSdk's setup callback.
     */
    protected open fun createConsentManager(readerManager: IReaderManager): ConsentManager {
        return ConsentManager(readerManager)
    }

    override fun getPublishedEditionsManager(): IPublishedEditionsManager? {
        return mPublishedEditionsManager
    }

    override fun getReaderManager(): IReaderManager? {
        return mReaderManager
    }

    override fun getScreenDensityScale(): Float {
        return mScreenDensityScale
    }

    override fun getApplicationId(): String {
        return applicationGuid
    }

    override fun getConfigModel(): ConfigModel? {
        return mConfigModel
    }

    override fun getAppRatingConfig(): AppRatingConfig? {
        return mAppRatingConfig
    }

    /**
     * Null when there is no config or no editionRules; otherwise returns
     * editionRules.placeholderImage, which may itself be null.
     */
    override fun getPlaceholderImageUrl(): String? {
        var url: String? = null

        mConfigModel?.let { configModel ->
            configModel.editionRules?.let { editionRules ->
                url = editionRules.placeholderImage
            }
        }

        return url
    }

    /**
     * Builds the local cache location filesDir/placeholder/<app guid>, keyed by the config's app
     * guid so each app config has its own file. Returns null when the config, its app or the guid
     * is missing; cachePlaceholderImage skips caching in that case.
     */
    override fun getPlaceholderImagePath(): String? {
        var url: String? = null

        mConfigModel?.let { configModel ->
            configModel.app?.let { app ->
                app.guid?.let {
                    var rootPath: String? = null

                    mAppContext?.let { context ->
                        context.filesDir?.let {
                            rootPath = it.absolutePath
                        }
                    }

                    // appendPath encodes each value as one path segment, so a guid containing a
                    // slash cannot add extra folders.
                    url = Uri.parse(rootPath).buildUpon()
                        .appendPath("placeholder")
                        .appendPath(it)
                        .build().toString()
                }
            }
        }

        return url
    }

    override fun getCurrentTextSize(): Float {
        return mCurrentTextSize
    }

    override fun isUsingPublishedEditions(): Boolean {
        return mIsUsePublishedEditions
    }

    override fun isDebugMode(): Boolean {
        return mIsDebugMode
    }

    /**
     * The flag is changed in memory first. The UPDATE_SETTING action with FLAG debug then returns
     * through handledAction to updateSetting, which writes isDebugMode to preferences, so
     * persistence depends on the observer registered in initSdk.
     */
    override fun setDebugMode(isDebugMode: Boolean) {
        mIsDebugMode = isDebugMode

        try {
            val action = Action(Action.ActionName.UPDATE_SETTING, javaClass.simpleName)
            action.addParam(Action.ActionParam.FLAG, "debug")
            mReaderManager?.actionManager?.notify(action)
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * An edition saved in the lowResEditions preferences file returns true whatever the global
     * setting. Otherwise, and also before mAppContext is set, the global mUseLowResImages is
     * returned.
     */
    override fun shouldUseLowResImages(editionGuid: String?): Boolean {
        try {
            mAppContext?.let {
                val lowResEditions = it.getSharedPreferences("lowResEditions", Context.MODE_PRIVATE)

                if (lowResEditions.contains(editionGuid)) {
                    return true
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }

        return mUseLowResImages
    }

    override fun shouldDownloadOnWifiOnly(): Boolean {
        // False before setup, when there is no reader manager.
        return mReaderManager?.isDownloadOnWifiOnly ?: false
    }

    /**
     * Input is epoch milliseconds, formatted in the device zone with the edition output pattern.
     * Returns null before setup because the formatter is still null, and also if formatting
     * throws.
     */
    override fun formatTimeStampToDate(input: Long): String? {
        var outputDate: String? = null

        try {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(input)
            outputDate = mEditionDateFormatter?.format(calendar.getTime())
        } catch (t: Throwable) {
            reportError(t)
        }

        return outputDate
    }

    /**
     * Tries the GMT edition pattern first. If that parse throws, the second pattern from resources
     * is tried and its formatted result is returned directly. An empty input, or one that neither
     * pattern parses, is returned unchanged.
     */
    override fun formatTimeStampToDate(input: String?): String? {
        var outputDate = input

        try {
            if (!TextUtils.isEmpty(input)) {
                mTimeStampFormatter?.parse(input)?.let { date ->
                    mEditionDateFormatter?.let {
                        outputDate = it.format(date)
                    }
                }
            }
        } catch (t: Throwable) {
            // Runs only after the first pattern threw. Its own failure is swallowed so that the
            // error from the first attempt is the one reported.
            try {
                if (!TextUtils.isEmpty(input)) {
                    // A new formatter built from the reader manager's context for each call;
                    // unlike the primary formatter it keeps the device's default time zone.
                    val fallback = SimpleDateFormat(
                        mReaderManager?.applicationContext?.getString(R.string.ps_dateFormat_editionDate_second),
                        Locale.getDefault()
                    ).parse(input)

                    fallback?.let { date ->
                        mEditionDateFormatter?.let {
                            return it.format(date)
                        }
                    }
                }
            } catch (t2: Throwable) {
                // Ignored, the original error is reported below
            }

            // Reached only when the fallback also failed or there is no output formatter;
            // outputDate still holds the original input at this point.
            reportError(t)
        }

        return outputDate
    }

    /**
     * An input made only of digits is treated as epoch seconds; any other text is parsed with the
     * GMT edition pattern. Either path formats with the short pattern. On empty input or on
     * failure the input is returned unchanged.
     */
    override fun formatTimeStampToShortDate(input: String?): String? {
        var outputDate = input

        try {
            if (!input.isNullOrEmpty()) {
                if (TextUtils.isDigitsOnly(input)) {
                    try {
                        val calendar = Calendar.getInstance()
                        // Seconds become milliseconds, for example "90" gives 90000 ms. A digit
                        // string too long for Long throws NumberFormatException, which the inner
                        // ParseException catch does not handle, so the outer catch reports it.
                        calendar.setTimeInMillis(input.toLong() * 1000)

                        mEditionShortDateFormatter?.let {
                            outputDate = it.format(Date.from(calendar.toInstant()))
                        }
                    } catch (t2: ParseException) {
                        // Ignored
                    }
                } else {
                    // Not a numeric string, so it is read with the same GMT pattern used for full
                    // edition dates; a ParseException leaves the input unchanged and is not
                    // reported.
                    mTimeStampFormatter?.let {
                        try {
                            it.parse(input)?.let { date ->
                                mEditionShortDateFormatter?.let { d ->
                                    outputDate = d.format(date)
                                }
                            }
                        } catch (t2: ParseException) {
                            // Ignored
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }

        return outputDate
    }

    /**
     * Turns low-res on by default when the maximum heap is below 8192 MB. For example a 512 MB
     * heap gives 512 < 8192, so true. loadSettings uses this only when the user has no
     * useLowResImages preference saved.
     */
    override fun getLowResImagesDefault(): Boolean {
        try {
            // Max heap size in MB
            val maxMemory =
                Runtime.getRuntime().maxMemory() / (1024 * 1024)
            return maxMemory < (8192)

        } catch (t: Throwable) {
            reportError(t)
        }

        return false
    }

    override fun getPromptForDownloadWhileReadingDefault(): Boolean {
        return false
    }

    /**
     * Looks up the logo in three steps. When the header has an alternative, it uses the entry for
     * the edition's weekday. Otherwise it uses a logo from archive items whose guid matches the
     * edition's applicationGuid. The header logo fills in when the earlier steps leave the logo
     * empty.
     */
    override fun getLogo(templateEdition: TemplateEdition?): String? {
        var logo: String? = null

        try {
            val config = getConfigModel()
            val alternativeMain: Alternative? = config?.header?.alternative

            if (alternativeMain != null) {
                //Get the alternative for the edition's day of the week
                templateEdition?.epochPubDate?.let { epoc ->
                    val calendar: Calendar = Calendar.getInstance()
                    // epochPubDate is epoch milliseconds; the weekday comes from a Calendar in the
                    // device's default time zone.
                    calendar.timeInMillis = epoc
                    val dayString = DateManipUtils.getDayOfWeek(calendar)
                    // The weekday name, lowercased with the device locale, is the key into the
                    // alternative's configs map; a missing key leaves logo null for the fallback
                    // below.
                    val configDay = dayString.lowercase(Locale.getDefault())

                    alternativeMain.configs?.get(configDay)?.let {
                        logo = it.headerLogo.toString()
                    }
                }
            } else if (config != null) {
                // Used only when the header has no alternative, so weekday logos and archive logos
                // are never combined.
                config.archive?.let {
                    if (it.isNotEmpty()) {
                        for (archive: Archive in it) {
                            archive.items?.let { items ->
                                if (items.isNotEmpty()) {
                                    for (edition: Item? in items) {
                                        // The loops never break, so when several items across all
                                        // archives match with a non-empty logo, the last one wins.
                                        if (edition?.guid == templateEdition?.applicationGuid && edition != null && !edition.logo.isNullOrEmpty()) {
                                            logo = edition.logo
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Covers a null alternative entry, no archive match and a missing templateEdition
            // alike.
            if (TextUtils.isEmpty(logo)) {
                logo = config?.header?.headerLogo
            }
        } catch (t: Throwable) {
            reportError(t)
        }

        return logo
    }

    /**
     * Reads each user preference into its field and copies most of them to Crashlytics custom
     * keys. It always returns false. It runs in initSdk after mReaderManager is set; before that,
     * the reader and Crashlytics steps are skipped.
     */
    override fun loadSettings(): Boolean {
        try {
            val appPrefs = ReaderPreferences.getUserPrefs()
            mCurrentTextSize = appPrefs.getFloat("prefTextSize", 1.0f)
            mIsUsePublishedEditions = appPrefs.getBoolean("usePreviewMode", true)
            mIsDebugMode = appPrefs.getBoolean("isDebugMode", false)
            // The value stored under allowDownloadsOnCellular is passed to setDownloadOnWifiOnly
            // as it is. updateSetting writes the wifi-only value under the same key, so the two
            // methods read and write it the same way.
            mReaderManager?.setDownloadOnWifiOnly(
                appPrefs.getBoolean(
                    "allowDownloadsOnCellular",
                    false
                )
            )
            mReaderManager?.let {
                val applicationContext = it.applicationContext

                applicationContext?.let { context ->
                    if (FirebaseApp.getApps(context).isNotEmpty()) {
                        FirebaseCrashlytics.getInstance().setCustomKey(
                            "allowDownloadsOnCellular",
                            mReaderManager?.isDownloadOnWifiOnly ?: false
                        )
                    }
                }
            }

            // The default comes from getLowResImagesDefault, so on first run it depends on the
            // device's heap limit.
            mUseLowResImages = appPrefs.getBoolean("useLowResImages", getLowResImagesDefault())
            mReaderManager?.let {
                val applicationContext = it.applicationContext

                applicationContext?.let { context ->
                    if (FirebaseApp.getApps(context).isNotEmpty()) {
                        FirebaseCrashlytics.getInstance()
                            .setCustomKey("useLowResImages", mUseLowResImages)
                    }
                }
            }

            // The default is false unless a subclass overrides
            // getShouldAllowDoubleTapToZoomDefault.
            mEnableDoubleTapToZoom =
                appPrefs.getBoolean("enableDoubleTapToZoom", getShouldAllowDoubleTapToZoomDefault())
            mReaderManager?.let {
                val applicationContext = it.applicationContext

                applicationContext?.let { context ->
                    if (FirebaseApp.getApps(context).isNotEmpty()) {
                        FirebaseCrashlytics.getInstance()
                            .setCustomKey("enableDoubleTapToZoom", mEnableDoubleTapToZoom)
                    }
                }
            }

            // The default is the overridable downloadWhileReadingDefault property, false here.
            mDownloadWhileReading =
                appPrefs.getBoolean("downloadWhileReading", downloadWhileReadingDefault)
            mReaderManager?.let {
                val applicationContext = it.applicationContext

                applicationContext?.let { context ->
                    if (FirebaseApp.getApps(context).isNotEmpty()) {
                        FirebaseCrashlytics.getInstance()
                            .setCustomKey("downloadWhileReading", mDownloadWhileReading)
                    }
                }
            }

            mShouldPromptForDownloadWhileReading = appPrefs.getBoolean(
                "promptDownloadWhileReading",
                getPromptForDownloadWhileReadingDefault()
            )
            mReaderManager?.let {
                val applicationContext = it.applicationContext

                applicationContext?.let { context ->
                    if (FirebaseApp.getApps(context).isNotEmpty()) {
                        FirebaseCrashlytics.getInstance().setCustomKey(
                            "promptDownloadWhileReading",
                            mShouldPromptForDownloadWhileReading
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }

        // The result does not report whether loading succeeded; failures only reach reportError.
        return false
    }

    /**
     * True only when the reader settings in the config have dpsOnLaunch equal to true; a missing
     * link anywhere in the chain gives false.
     */
    override fun getShouldUseDoublePageModeDefault(): Boolean {
        return mReaderManager?.configManager?.config?.reader?.getSettings()?.dpsOnLaunch == true
    }

    /**
     * Unlike the page-mode default, a missing link in the chain falls back to true.
     */
    override fun getShouldUseFitToWidthDefault(): Boolean {
        return mReaderManager?.configManager?.config?.reader?.getSettings()?.broadsheet ?: true
    }

    override fun getShouldAllowDoubleTapToZoomDefault(): Boolean {
        return false
    }

    /**
     * Hidden gesture: the seventh tap in a row opens the developer-code prompt, or the prompt to
     * revoke access when debug mode is already on. A null view is ignored.
     */
    override fun handleVersionClicked(clicked: View?) {
        if (clicked != null) {
            try {
                clicked.postDelayed({ mVersionClicks = 0 }, 3000L) //Reset the click count after 3 seconds

                // Only the exact seventh tap triggers. Every tap posts its own reset, so the reset
                // from the first tap clears the count three seconds after it; the seven taps must
                // land before that. The debug check reads the singleton, not this instance.
                if (++mVersionClicks == 7) {
                    val instance = SdkManagerInstance.getInstance()
                    // Prompt the user for developer access
                    if (instance != null && !instance.isDebugMode()) {
                        requestDeveloperAccess(clicked.context)
                    } else {
                        promptToRevokeDeveloperAccess(clicked.context)
                    }
                }
            } catch (t: Throwable) {
                reportError(t)
            }
        }
    }

    /**
     * Called from updateSetting after mDownloadWhileReading changes and before the new value is
     * written to preferences.
     */
    override fun updateDownloadWhileReading() {
        //Developers to implement
    }

    override fun shouldDownloadWhileReading(): Boolean {
        return mDownloadWhileReading
    }

    override val downloadWhileReadingDefault: Boolean
        get() = false

    override fun shouldAllowDoubleTapToZoom(): Boolean {
        return mEnableDoubleTapToZoom
    }

    override fun shouldPromptForDownloadWhileReading(): Boolean {
        return mShouldPromptForDownloadWhileReading
    }

    override fun shouldPromptForAppRating(): Boolean {
        return false
    }

    /**
     * Unknown names, null and textSizeMedium all give 1. isSettingActive compares these constants
     * with mCurrentTextSize by exact float equality, so the values here must match those stored
     * under prefTextSize.
     */
    open fun convertToTextSize(fontSize: String?): Float {
        return when (fontSize) {
            "textSizeSmall" -> 0.85f
            "textSizeLarge" -> 1.5f
            "textSizeXLarge" -> 2f
            else -> 1f
        }
    }

    /**
     * Only the low-res toggle can be disabled, while a published-edition download is in progress.
     * Every other case returns true, including items that are not toolbar items, unknown flags and
     * errors.
     */
    override fun isSettingEnabled(configItem: IConfigItem?): Boolean {
        try {
            if (configItem is ToolbarItem) {
                configItem.currentItemState?.let {
                    it.action?.args?.let { params ->
                        if (params.containsKey("FONT_SIZE")) {
                            return true
                        } else if (params.containsKey("FLAG")) {
                            // A FLAG value that is not a String makes this cast throw; the catch
                            // reports it and the method still returns true.
                            val flag = params["FLAG"] as String
                            when (flag) {
                                "downloadLowResImages" -> return mPublishedEditionsDownloadManager?.isDownloadInProgress() != true
                                "usePublishedEditions" -> return true
                                "downloadOnWifiOnly" -> return true
                                "enableDoubleTap" -> return true
                                "forceCleanup" -> return true
                            }
                        } else if (params.containsKey("CUSTOM_ACTION_NAME")) {
                            if (params["CUSTOM_ACTION_NAME"] == "editionStorage") {
                                return true
                            }
                        } else if (params.containsKey("CUSTOM_VIEW")) {
                            val view = params["CUSTOM_VIEW"]

                            if (view == Action.ActionName.TOGGLE_FIT_TO_WIDTH.getConfigName()) {
                                return true
                            } else if (view == ActionNameDownloadWhileReading) {
                                return true
                            } else if (view == Action.ActionName.TOGGLE_PAGE_MODE.getConfigName()) {
                                return true
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }

        return true
    }

    /**
     * Checks the argument keys in the same order as isSettingEnabled: FONT_SIZE, FLAG,
     * CUSTOM_ACTION_NAME, then CUSTOM_VIEW. Anything unmatched, and any error, gives false.
     */
    override fun isSettingActive(configItem: IConfigItem?): Boolean {
        try {
            if (configItem is ToolbarItem) {
                configItem.currentItemState?.let {
                    it.action?.args?.let { params ->
                        if (params.containsKey("FONT_SIZE")) {
                            // For example a FONT_SIZE of textSizeLarge is active only when
                            // mCurrentTextSize is 1.5; a null value counts as medium, so it is
                            // active at 1.
                            return convertToTextSize((params["FONT_SIZE"] ?: "textSizeMedium") as String?) == mCurrentTextSize
                        } else if (params.containsKey("FLAG")) {
                            // The two inverted flags match updateSetting, which stores the
                            // negation of the VALUE it receives, so the toolbar shows the state it
                            // last sent.
                            val flag = params["FLAG"] as String
                            when (flag) {
                                "downloadLowResImages" -> return !mUseLowResImages //Reported inverted
                                "usePublishedEditions" -> return !isUsingPublishedEditions() //Reported inverted
                                "downloadOnWifiOnly" -> return mReaderManager?.isDownloadOnWifiOnly ?: false
                                "enableDoubleTap" -> return mEnableDoubleTapToZoom
                                "forceCleanup" -> return mReaderManager?.autoCleaner?.isForceCleanup ?: false
                            }
                        } else if (params.containsKey("CUSTOM_ACTION_NAME")) {
                            if (params["CUSTOM_ACTION_NAME"] == "editionStorage") {
                                // Missing or non-Int VALUE becomes -2 and never matches. Any value
                                // from -1 upward is compared with the auto cleaner's selected
                                // interval.
                                val intervals = (params["VALUE"] as? Int) ?: -2

                                if (intervals > -2) {
                                    val cleaner: IAutoCleaner? = mReaderManager?.autoCleaner

                                    if (cleaner != null && intervals == cleaner.selectedInterval) {
                                        return true
                                    }
                                }
                            }
                        } else if (params.containsKey("CUSTOM_VIEW")) {
                            val view = params["CUSTOM_VIEW"]

                            if (view == Action.ActionName.TOGGLE_FIT_TO_WIDTH.getConfigName()) {
                                // Reads the flag that updateSetting writes for
                                // UPDATED_FIT_TO_WIDTH, falling back to the config default when
                                // none is stored.
                                return ReaderPreferences.getInternalPrefs().getBoolean(
                                    "useFitToWidth", getShouldUseFitToWidthDefault()
                                )
                            } else if (view == ActionNameDownloadWhileReading) {
                                return shouldDownloadWhileReading()
                            } else if (view == Action.ActionName.TOGGLE_PAGE_MODE.getConfigName()) {
                                // Reads the flag that updateSetting writes for TOGGLE_PAGE_MODE,
                                // with dpsOnLaunch from the config as default.
                                return ReaderPreferences.getInternalPrefs().getBoolean(
                                    "useDoublePageMode", getShouldUseDoublePageModeDefault()
                                )
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }

        return false
    }

    /**
     * Both editors are opened first and committed together at the end, so each branch only stages
     * writes. The branch is picked by which param key is present: FLAG, then FONT_SIZE, then
     * CUSTOM_ACTION_NAME, and only after those by the action's name.
     */
    protected open fun updateSetting(action: Action) {
        try {
            action.params?.let { params ->
                val prefs = ReaderPreferences.getUserPrefs().edit()
                val internalPrefs = ReaderPreferences.getInternalPrefs().edit()

                if (params.containsKey(Action.ActionParam.FLAG)) {
                    val flag = params[Action.ActionParam.FLAG] as? String
                    when (flag) {
                        "downloadLowResImages" -> {
                            if (params.containsKey(Action.ActionParam.VALUE)) {
                                // The stored flag is the negation of VALUE: VALUE true sets
                                // mUseLowResImages to false. A non-Boolean VALUE falls back to the
                                // current flag, so the result is its negation and the setting
                                // flips.
                                val lowResVerdict = (params[Action.ActionParam.VALUE] as? Boolean
                                    ?: mUseLowResImages) == false

                                // Preferences and the Crashlytics key are only written when the
                                // flag actually changes.
                                if (lowResVerdict != mUseLowResImages) {
                                    mUseLowResImages = lowResVerdict

                                    prefs.putBoolean("useLowResImages", mUseLowResImages)
                                    mReaderManager?.let {
                                        val applicationContext = it.applicationContext

                                        applicationContext?.let { context ->
                                            if (FirebaseApp.getApps(context).isNotEmpty()) {
                                                FirebaseCrashlytics.getInstance().setCustomKey(
                                                    "useLowResImages", mUseLowResImages
                                                )
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        "usePublishedEditions" -> {
                            if (params.containsKey(Action.ActionParam.VALUE)) {
                                // Same negation as the low-res flag: VALUE false turns published
                                // editions on, and a non-Boolean VALUE flips the current state.
                                val publishedEditionsVerdict =
                                    (params[Action.ActionParam.VALUE] as? Boolean
                                        ?: mIsUsePublishedEditions) == false

                                if (publishedEditionsVerdict != mIsUsePublishedEditions) {
                                    mIsUsePublishedEditions = publishedEditionsVerdict

                                    prefs.putBoolean("usePreviewMode", mIsUsePublishedEditions)

                                    // A change reloads the config for the app guid. With published
                                    // editions on, the published-config URL is used with the
                                    // account GUID filled in; otherwise url stays null and
                                    // updateConfig gets no config URL.
                                    mConfigModel?.let {
                                        it.app?.let { app ->
                                            app.guid?.let { applicationGuid ->
                                                var url: String? = null

                                                if (isUsingPublishedEditions()) {
                                                    mAppContext?.let {
                                                        it.getString(R.string.urls_sdk_publishedConfig)
                                                            ?.let {

                                                                url = it.replace(
                                                                    "{{{accountGuid}}}",
                                                                    mAppContext?.getString(R.string.accountGuid) ?: ""
                                                                )
                                                            }
                                                    }
                                                }

                                                // On success, updateConfig's wrapper runs
                                                // setConfigModel first and then this listener, which
                                                // sends RESTART through notifyConfigReload; a
                                                // failure is only printed.
                                                updateConfig(applicationGuid, configUrl = url,
                                                    configListener = object : ConfigListener {
                                                        override fun configObtained(configModel: ConfigModel?) {
                                                            notifyConfigReload()
                                                        }
                                                        override fun failed(error: ContentException?) {
                                                            error?.printStackTrace()
                                                        }
                                                    })
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        "debug" -> {
                            // Persists the in-memory flag that setDebugMode has already set; VALUE
                            // is ignored.
                            prefs.putBoolean("isDebugMode", mIsDebugMode)
                        }

                        "downloadOnWifiOnly" -> {
                            if (params.containsKey(Action.ActionParam.VALUE)) {
                                val wifiVerdict: Boolean? = params[Action.ActionParam.VALUE] as? Boolean
                                // A missing or non-Boolean VALUE falls back to the reader's
                                // current setting, which then equals it, so nothing changes.
                                val downloadOnWifiOnly: Boolean? =
                                    wifiVerdict ?: mReaderManager?.isDownloadOnWifiOnly

                                // The reader, the config instance and the published-editions
                                // manager are updated together so that all three agree on
                                // wifi-only downloads.
                                if (downloadOnWifiOnly != mReaderManager?.isDownloadOnWifiOnly && downloadOnWifiOnly != null) {
                                    mReaderManager?.setDownloadOnWifiOnly(downloadOnWifiOnly)
                                    mConfigInstance?.mDownloadOnWifiOnly = downloadOnWifiOnly
                                    mPublishedEditionsManager?.setDownloadOnWifiOnly(downloadOnWifiOnly)

                                    // Stored under the same key that loadSettings reads back into
                                    // setDownloadOnWifiOnly.
                                    prefs.putBoolean("allowDownloadsOnCellular", downloadOnWifiOnly)
                                    mReaderManager?.let {
                                        val applicationContext = it.applicationContext

                                        applicationContext?.let { context ->
                                            if (FirebaseApp.getApps(context).isNotEmpty()) {
                                                FirebaseCrashlytics.getInstance().setCustomKey(
                                                    "allowDownloadsOnCellular", downloadOnWifiOnly
                                                )
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        "downloadWhileReading" -> {
                            if (params.containsKey(Action.ActionParam.VALUE)) {
                                // Unlike the low-res and published-edition flags, this value is
                                // used as given, not negated.
                                val downloadWhileReadingVerdict =
                                    params[Action.ActionParam.VALUE] as? Boolean
                                        ?: mDownloadWhileReading

                                if (downloadWhileReadingVerdict != mDownloadWhileReading) {
                                    mDownloadWhileReading = downloadWhileReadingVerdict

                                    // The subclass hook sees the new value before it is written to
                                    // preferences.
                                    updateDownloadWhileReading()

                                    prefs.putBoolean("downloadWhileReading", mDownloadWhileReading)
                                    mReaderManager?.applicationContext?.let { context ->
                                        context.let {
                                            if (FirebaseApp.getApps(it).isNotEmpty()) {
                                                FirebaseCrashlytics.getInstance().setCustomKey(
                                                    "downloadWhileReading", mDownloadWhileReading
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        "enableDoubleTap" -> {
                            // Used as given; only a change writes preferences and the Crashlytics
                            // key.
                            if (params.containsKey(Action.ActionParam.VALUE)) {
                                val doubleTapToZoomVerdict =
                                    params[Action.ActionParam.VALUE] as? Boolean
                                        ?: mEnableDoubleTapToZoom

                                if (doubleTapToZoomVerdict != mEnableDoubleTapToZoom) {
                                    mEnableDoubleTapToZoom = doubleTapToZoomVerdict

                                    prefs.putBoolean("enableDoubleTapToZoom", mEnableDoubleTapToZoom)
                                    mReaderManager?.let {
                                        val applicationContext = it.applicationContext

                                        applicationContext?.let {
                                            if (FirebaseApp.getApps(it).isNotEmpty()) {
                                                FirebaseCrashlytics.getInstance().setCustomKey(
                                                    "enableDoubleTapToZoom", mEnableDoubleTapToZoom
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        "forceCleanup" -> {
                            (params[Action.ActionParam.VALUE] as? Boolean)?.let { flip ->
                                mReaderManager?.autoCleaner?.let {
                                    // Applied directly to the auto cleaner; it is not written to
                                    // preferences here, and a non-Boolean VALUE is ignored.
                                    it.isForceCleanup = flip
                                }
                            }
                        }
                    }
                } else if (params.containsKey(Action.ActionParam.FONT_SIZE)) {
                    // A missing FONT_SIZE value counts as textSizeMedium, so the scale returns to
                    // 1.
                    mCurrentTextSize =
                        convertToTextSize((action.params?.get(Action.ActionParam.FONT_SIZE) ?: "textSizeMedium") as String?)

                    prefs.putFloat("prefTextSize", mCurrentTextSize)
                } else if (params.containsKey(Action.ActionParam.CUSTOM_ACTION_NAME)) {
                    // VALUE is a day count. A negative count shows the keep-cache message and any
                    // other count fills the days message. Nothing changes unless the user presses
                    // OK, and without an activity no dialog appears.
                    if (params[Action.ActionParam.CUSTOM_ACTION_NAME] == "editionStorage") {
                        (params[Action.ActionParam.VALUE] as? Int)?.let { days ->
                            mReaderManager?.let { readerManager ->
                                readerManager.activity?.let { activity ->
                                    val donotDeleteCache = days < 0

                                    val builder = AlertDialog.Builder(activity)
                                    builder.setTitle(R.string.dataManagement_warning_dialog_title)
                                    builder.setMessage(
                                        if (donotDeleteCache) activity.resources.getString(
                                            R.string.dataManagement_warning_dialog_body_donot
                                        )
                                        else String.format(
                                            activity.resources.getString(R.string.dataManagement_warning_dialog_body_days),
                                            days
                                        )
                                    )
                                    // On OK, purging is enabled for every value except -1, so 7
                                    // enables a 7-day purge and -1 disables it. A bare
                                    // UPDATE_SETTING is then sent so observers refresh.
                                    builder.setPositiveButton(
                                        android.R.string.ok
                                    ) { dialog: DialogInterface, which: Int ->
                                        mReaderManager?.autoCleaner?.setPurgeTimeInDays(
                                            days != -1, days, false, null
                                        )

                                        mReaderManager?.actionManager?.notify(
                                            Action(
                                                Action.ActionName.UPDATE_SETTING,
                                                javaClass.simpleName
                                            )
                                        )
                                        dialog.dismiss()
                                    }
                                    builder.setNegativeButton(
                                        android.R.string.cancel
                                    ) { dialog: DialogInterface, which: Int ->
                                        dialog.dismiss()
                                    }
                                    builder.show()
                                }
                            }
                        }
                    }
                } else if (action.name == Action.ActionName.UPDATED_FIT_TO_WIDTH) {
                    // Uses the fit-to-width value in the action, else the reader's current state,
                    // else the config default.
                    internalPrefs.putBoolean(
                        "useFitToWidth", (params[Action.ActionParam.FIT_TO_WIDTH] as? Boolean)
                            ?: (mReaderManager?.reader?.isFitToWidth
                                ?: getShouldUseFitToWidthDefault())
                    )
                } else if (action.name == Action.ActionName.TOGGLE_PAGE_MODE) {
                    // Uses VALUE, else the opposite of the reader's current dual-page state (the
                    // mode being toggled to), else the config default.
                    internalPrefs.putBoolean(
                        "useDoublePageMode", (params[Action.ActionParam.VALUE] as? Boolean)
                            ?: (mReaderManager?.reader?.isDualPageSpread?.not()
                                ?: getShouldUseDoublePageModeDefault())
                    )
                }

                //Commit changes
                prefs.commit()
                // commit writes synchronously on the calling thread, for the user and the internal
                // preferences in turn.
                internalPrefs.commit()
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Works only on the first item group. It removes any developer item and then, in debug mode,
     * appends a new one, so repeated calls do not stack duplicates. The Settings object passed in
     * is changed in place and returned.
     */
    override fun transformSettingsMenu(settings: Settings?): IConfigMenu? {
        settings?.let {
            try {
                it.itemGroups?.get(0)?.let {
                    it.items?.let { items ->
                        val devMenuBuilder = makeDeveloperMenuBuilder()
                        devMenuBuilder.removeDeveloperItem(items)

                        //Developer Mode
                        if (isDebugMode()) {
                            // The item gets the list size as its position, so it goes last.
                            devMenuBuilder.makeDeveloperMenuItem(items.size)?.let {
                                items.add(it)
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                reportError(t)
            }
        }

        return settings
    }

    /**
     * RESTART goes through the action manager to every observer; this class's handledAction has no
     * branch for it.
     */
    protected open fun notifyConfigReload() {
        try {
            mReaderManager?.actionManager?.notify(
                Action(Action.ActionName.RESTART, javaClass.simpleName)
            )
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Deletes every template-type edition. The result comes through
     * DeleteEverythingContentListener; the listener's failed() is called directly only when
     * starting the delete throws. With no reader or content manager nothing happens and the
     * listener is not called.
     */
    override fun deleteEverything(
        context: AppCompatActivity,
        listener: Listeners.CompleteFailedListener?
    ) {
        try {
            mReaderManager?.contentManager?.deleteAllEditions(
                DeleteEverythingContentListener(listener, this, context),
                ContentOptions().also { it.pageType = "template" })
        } catch (t: Throwable) {
            reportError(t)
            listener?.failed()
        }
    }

    /**
     * Starts the package's launch activity with CLEAR_TOP and then finishes the current activity
     * after its transition; when the package has no launch intent nothing happens.
     */
    override fun restartApp(context: AppCompatActivity) {
        try {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(launchIntent)
                ActivityCompat.finishAfterTransition(context)
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Patches the new config in place before setConfigModel's later steps read it: default
     * styling, extra settings-menu items, and a puzzle article footer copied from the article
     * footer.
     */
    protected open fun updateConfigModelWithDefaults() {
        try {
            mConfigModel?.let {
                //Safety net for config to default to system style.
                if (it.styling == null) {
                    //Defaulting flag since not present from config
                    it.styling = makeStyleBuilder()?.buildDefault()
                }

                // Menu additions need a subscriptions config and at least two settings groups;
                // every added item goes into the second group.
                if (it.subscriptionsConfig != null) {
                    //Insert subscribe item if not present from config
                    val settingsGroups = it.settings?.itemGroups
                    if (settingsGroups != null && settingsGroups.size > 1) {
                        settingsGroups[1]?.let { itemGroups ->
                            if (itemGroups.items?.firstOrNull { it.action == "Subscribe" } == null) {
                                //Insert based on app flag
                                mReaderManager?.applicationContext?.resources?.let {
                                    // The menu_insertSubscribeButton resource flag gates this
                                    // step; a divider and then the subscribe item are appended,
                                    // each positioned at the current list size.
                                    if (it.getBoolean(R.bool.menu_insertSubscribeButton)) {
                                        makeSubscriptionMenuBuilder()?.let {
                                            it.makeDividerMenuItem(itemGroups.items?.size ?: 0)
                                                ?.let {
                                                    itemGroups.items?.add(it)
                                                }
                                            // The size is read again after the divider was added,
                                            // so the subscribe item's position comes right after
                                            // it.
                                            it.makeSubscribeMenuItem(itemGroups.items?.size ?: 0, mConfigModel?.subscriptionsConfig?.loginpage?.subscribeurl)
                                                ?.let {
                                                    itemGroups.items?.add(it)
                                                }
                                        }
                                    }
                                }
                            }

                            //Insert Account deletion if not present from config
                            val registrationItem =
                                itemGroups.items?.firstOrNull { it.action == "registerAccount" }
                            val loginItem =
                                itemGroups.items?.firstOrNull { it.action == "login" }

                            mReaderManager?.applicationContext?.resources?.let {
                                if (it.getBoolean(R.bool.menu_insertAccountDeletion)) {
                                    // The account item is added only when the group has a login
                                    // item and no register item.
                                    if (registrationItem == null && loginItem != null) {
                                        //Check for login, exclude register if present.
                                        makeAccountDeletionMenuBuilder()?.let {
                                            it.makeRegistrationMenuItem(itemGroups.items?.size ?: 0)
                                                ?.let {
                                                    itemGroups.items?.add(it)
                                                }
                                        }
                                    }
                                }
                            }

                            //Insert privacy policy if present in the subscriptions config
                            it.subscriptionsConfig?.privacy?.let { privacyPolicy ->
                                //Insert based on app flag
                                mReaderManager?.applicationContext?.resources?.let {
                                    // Gated by menu_insertPrivacyPolicy and by the subscriptions
                                    // config having a privacy entry; the item takes its text and
                                    // URL from that entry.
                                    if (it.getBoolean(R.bool.menu_insertPrivacyPolicy)) {
                                        makePrivacyPolicyMenuBuilder()?.let {
                                            it.makePrivacyPolicyMenuItem(
                                                itemGroups.items?.size ?: 0, privacyPolicy.text,
                                                privacyPolicy.url
                                            )
                                                ?.let {
                                                    itemGroups.items?.add(it)
                                                }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //Copy the article footer to the puzzle article footer when missing
                if (it.footer?.puzzleArticle == null && it.footer?.article != null) {
                    // A Gson round trip makes a deep copy, so removing right items below leaves
                    // the article footer unchanged; serializeSpecialFloatingPointValues lets NaN
                    // and infinite values pass through.
                    it.footer?.article?.let { article ->
                        val gson = Gson().newBuilder().serializeSpecialFloatingPointValues().create()
                        val cloned = gson.fromJson(gson.toJson(article), article.javaClass)

                        it.footer?.puzzleArticle = cloned
                        // Removes from the copy every right item whose action is in
                        // RightItemsFilter, such as change edition, share and bookmark.
                        it.footer?.puzzleArticle?.rightItems =
                            it.footer?.puzzleArticle?.rightItems?.toMutableList()
                                ?.apply { removeAll { item -> RightItemsFilter.contains(item?.action) } }
                    }
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Clears the flag in memory and then sends an UPDATE_SETTING with FLAG downloadLowResImages
     * and VALUE false through the action manager, which this class also observes.
     */
    override fun lowResNotAvailable() {
        try {
            mUseLowResImages = false

            mReaderManager?.actionManager?.notify(
                Action().also {
                    it.name = Action.ActionName.UPDATE_SETTING
                    it.addParam(Action.ActionParam.FLAG, "downloadLowResImages")
                    it.addParam(Action.ActionParam.VALUE, false)
                })
        } catch (t: Throwable) {
            reportError(t)
        }
    }


    /**
     * Order matters. Defaults are patched in first, then the parser, tracking, placeholder image
     * and consent are refreshed, and the caller's listener is told last, so it receives the
     * patched model.
     */
    override fun setConfigModel(configModel: ConfigModel?, configListener: ConfigListener?) {
        mConfigModel = configModel
        updateConfigModelWithDefaults()
        updatePublishedSettings()
        updateTrackingConfig()
        cachePlaceholderImage()
        updateConsentConfig()
        updatedConfig(configListener)
    }

    /**
     * Passes the current config to the listener.
     */
    protected open fun updatedConfig(configListener: ConfigListener?) {
        configListener?.let {
            try {
                it.configObtained(mConfigModel)
            } catch (t: Throwable) {
                reportError(t)
            }
        }
    }

    /**
     * Parser used for the list editions feed.
     */
    override val listEditionsParser: BasicParser<TemplateEdition>?
        get() = mReaderManager?.parserManager?.templateEditionParser

    /**
     * Sets the edition parser for published or template editions.
     */
    protected open fun updatePublishedSettings() {
        // The parser takes its edition rules from the reader's config manager, not from
        // mConfigModel.
        try {
            mReaderManager?.let { readerManager ->
                if (isUsingPublishedEditions()) {
                    readerManager.parserManager?.setTemplateEditionParser(
                        PublishedEditionParser(readerManager.configManager.config.editionRules)
                    )
                } else {
                    readerManager.parserManager?.setTemplateEditionParser(
                        TemplateEditionParser(readerManager.configManager.config.editionRules)
                    )
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Configure the tracking. Stitch values from config to the tracking
     */
    protected open fun updateTrackingConfig() {
        // Runs only when the tracking manager is an ISdkTrackingManager and the config has an app
        // section; tracking is set up and enabled again on every config set.
        try {
            (mReaderManager?.trackingManager as? ISdkTrackingManager)?.let { trackingManager ->
                mConfigModel?.let { configModel ->
                    configModel.app?.let {
                        trackingManager.setup(it.keys, it.tracking)
                        trackingManager.enableTracking()
                    }
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Initialises the consent manager.
     */
    protected open fun updateConsentConfig() {
        try {
            consentManager?.init()
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Caches the placeholder image from the config
     */
    protected open fun cachePlaceholderImage() {
        // Runs only when both the placeholder URL and the cache path are non-empty. On delivery
        // the page browser is told to show the placeholder; a failure is only logged.
        try {
            val placeholderUrl = getPlaceholderImageUrl()
            val cachePath = getPlaceholderImagePath()
            if (!TextUtils.isEmpty(placeholderUrl) && !TextUtils.isEmpty(cachePath)) {
                val imageOptions = ImageOptions()
                imageOptions.requestedPath = cachePath
                imageOptions.placeholderUrl = placeholderUrl
                imageOptions.useMemCache = true

                mReaderManager?.imageManager?.setPlaceholderUrl(placeholderUrl)

                mReaderManager?.imageManager?.loadPlaceholder(imageOptions,
                    object : IContentManager.IContentListener<ByteContent> {
                        override fun deliverContent(writeableObject: ByteContent?) {
                            mReaderManager?.configManager?.let {
                                it.setPageBrowserPlaceholderImage(placeholderUrl)
                                it.showPageBrowserPlaceholderImage(true)
                            }

                            Log.d(
                                javaClass.getSimpleName(),
                                "placeholder image cached: $placeholderUrl"
                            )
                        }

                        override fun failed(error: ContentException?) {
                            Log.d(
                                javaClass.getSimpleName(),
                                "failed to cache placeholder image $placeholderUrl"
                            )
                        }
                    })
            }
        } catch (e: Exception) {
            reportError(e)
        }
    }

    /**
     * Downloader class for published editions.
     */
    override fun getPublishedDownloaderClass(): Class<out IPublishedEditionDownloader> {
        // Read during initSdk when the download manager is built, so an override must exist before
        // initSdk runs.
        return PublishedEditionDownloader::class.java
    }

    /**
     * Downloader class for editions read on the fly.
     */
    override fun getReadOnTheFlyDownloaderClass(): Class<out IPublishedEditionDownloader> {
        return UnpublishedEditionDownloader::class.java
    }

    /**
     * publicationGuid only guards against null; the lookup is by applicationGuid and returns the
     * manager's flattened list, or null.
     */
    fun getPublishedEditions(
        applicationGuid: String, publicationGuid: String?
    ): List<PublishedEdition>? {
        var editions: List<PublishedEdition>? = null

        if (publicationGuid != null) {
            val model =
                mPublishedEditionsManager?.getPublishedEditions(applicationGuid)
            model?.let {
                editions = it.flattenedList
            }
        }

        return editions
    }

    /**
     * Reads only the in-memory cache; it never triggers a download.
     */
    fun getEditions(publicationGuid: String?): List<TemplateEdition>? {
        if (publicationGuid != null) {
            return mEditions?.get(publicationGuid)
        }

        return null
    }

    fun setEditions(publicationGuid: String?, editions: List<TemplateEdition>?) {
        try {
            // Null or empty GUIDs and empty lists are ignored, so a cached list is never replaced
            // by an empty one.
            if (publicationGuid != null && !TextUtils.isEmpty(publicationGuid) && editions != null && editions.isNotEmpty()) {
                mEditions?.put(publicationGuid, editions)
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Returns true once the feed request is issued, not when it completes. False means no base URL
     * or no cache key was available. Results and failures of the request reach editionsListener
     * through DownloadListEditionsContentListener.
     */
    override fun downloadListEditions(
        url: String?,
        cacheBuster: String?,
        editionCount: Int?,
        publicationGuid: String?,
        editionsListener: ListEditionsListener?
    ): Boolean {
        try {
            // An empty or null url falls back to the listEditions URL template from resources.
            val editionUrl = if (url.isNullOrEmpty()) {
                mReaderManager?.applicationContext?.getString(R.string.urls_sdk_listEditions)
            } else {
                url
            }

            // The chain stops without a request when there is neither an explicit cacheBuster nor
            // an application cache key from the config instance.
            editionUrl?.let { baseUrl ->
                (cacheBuster ?: mConfigInstance?.mCacheKeys?.applicationCache)?.let { cacheKey ->
                    val feedUrl = baseUrl.replace(
                        "{{{publicationGuid}}}",
                        publicationGuid ?: applicationGuid
                    ).replace(
                        "{{{cacheBuster}}}",
                        cacheKey
                    )

                    // Without an explicit count, the first archive's archiveLimit is used; for
                    // example editionCount 10 puts "10" into {{{editionCount}}}.
                    val limit = if (editionCount == null) {
                        mConfigModel?.archive?.get(0)?.archiveLimit
                    } else {
                        editionCount
                    }

                    val listEditionsFeed = feedUrl
                        .replace("{{{editionCount}}}", limit.toString())
                        .replace("{{{platformId}}}", "2")

                    val options = ContentOptions()
                    // With wifi-only set and the device connected but not on wifi, only the cache
                    // is used; every other case, offline included, prefers the network.
                    options.cacheStrategy =
                        if (mReaderManager?.isDownloadOnWifiOnly == true && NetworkUtils.isConnected(
                                mAppContext
                            ) && !NetworkUtils.isConnectedWifi(mAppContext)
                        ) "cache_only" else "prefer_network"
                    mReaderManager?.contentManager?.getFeed(
                        listEditionsFeed,
                        options,
                        DownloadListEditionsContentListener(editionsListener, this)
                    )

                    return true
                }
            }
        } catch (t: Throwable) {
            reportError(t)
            // The listener hears about the failure only when an exception is thrown while building
            // the request.
            editionsListener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }

        return false
    }

    /**
     * The pub_guid extra is set only for this parse and cleared afterwards. A non-null result
     * replaces the list cached under guid and goes to the listener. A null result returns false
     * without calling the listener.
     */
    override fun parseListEditions(
        feed: Feed?, guid: String, editionsListener: ListEditionsListener?
    ): Boolean {
        try {
            val listParser = ListParser(listEditionsParser)
            listParser.setExtras(bundleOf("pub_guid" to guid))

            val parsed = mReaderManager?.parserManager?.parse(listParser, feed?.content, null) as? List<TemplateEdition>
            listParser.setExtras(null)

            parsed?.let { editions ->
                mEditions?.put(guid, editions)
                editionsListener?.editionsObtained(editions)
                return true
            }
        } catch (t: Throwable) {
            reportError(t)
            editionsListener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }

        return false
    }

    /**
     * Runs in two stages: published-edition records are fetched without saving a record, then the
     * list feed is downloaded with the same arguments. PreviewEditionsObtainedListener gets the
     * published model along with the feed result. The editions manager comes from the singleton,
     * not from this instance's field.
     */
    override fun downloadPreviewEditions(
        url: String?,
        cacheBuster: String?,
        editionCount: Int?,
        accountGuid: String?,
        applicationGuid: String?,
        publicationGuid: String?,
        editionsListener: ListEditionsListener?
    ) {
        SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.let { publishedEditionsManager ->
            publishedEditionsManager.downloadPublishedEditions(
                null,
                accountGuid,
                applicationGuid,
                ContentOptions().also { it.shouldSaveRecord = false },
                object : PublishedEditionsListener {
                    override fun publishedEditionsObtained(editions: PublishedEditionsModel?) {
                        downloadListEditions(
                            url,
                            cacheBuster,
                            editionCount,
                            publicationGuid,
                            PreviewEditionsObtainedListener(
                                editions,
                                this@SdkManager,
                                publicationGuid,
                                editionsListener
                            )
                        )
                    }

                    override fun failed(error: ContentException?) {
                        // A failure in the first stage ends the flow; the list feed is not
                        // requested.
                        editionsListener?.failed(error)
                    }
                })
        }
    }

    /**
     * Looks for cached copies under filesDir/publicationGUID/editionGUID/publishedGUID, each file
     * named by the cache manager's hash of its URL. The preferred resolution is tried first, then
     * the other. A found copy returns its URL; if neither exists, a null or non-https small URL
     * gives the placeholder URL and otherwise the small URL is returned. Null only on exception.
     */
    override fun checkAsset(
        shouldUseLowRes: Boolean, image: String?, imageSmall: String?, editionGuid: String?
    ): String? {
        try {
            // A null guid is looked up as an empty string; if no edition matches, the three folder
            // segments come from a null edition.
            val edition = getPublishedEditionsManager()?.findPublishedEdition(editionGuid ?: "")

            val basePath =
                Uri.parse(mAppContext?.filesDir?.absolutePath).buildUpon().appendPath(edition?.publicationGUID)
                    .appendPath(edition?.editionGUID).appendPath(edition?.publishedGUID)
                    .build()


            if (!shouldUseLowRes) {
                val cachePathFull = mReaderManager?.cacheManager?.getHashedName(image ?: "")
                val basePartFullRes =
                    basePath.buildUpon().appendPath(cachePathFull).build().toString()
                val fullResFile = File(basePartFullRes)
                if (fullResFile.exists()) {
                    // Returns the remote URL string, not the local path of the file found. For
                    // example, with low-res off, no full file and a low-res file present, the
                    // result is imageSmall.
                    return Uri.parse(image).buildUpon().toString()
                } else {
                    val cachePathLow =
                        mReaderManager?.cacheManager?.getHashedName(imageSmall ?: "")
                    val basePartLowRes =
                        basePath.buildUpon().appendPath(cachePathLow).build().toString()

                    val lowResFile = File(basePartLowRes)
                    if (lowResFile.exists()) {
                        return Uri.parse(imageSmall).buildUpon().toString()
                    } else if (imageSmall == null || !imageSmall.startsWith("https")) {
                        return getPlaceholderImageUrl()
                    }
                }
            } else {
                val cachePathUrlLow =
                    mReaderManager?.cacheManager?.getHashedName(imageSmall ?: "")
                val basePartLowRes =
                    basePath.buildUpon().appendPath(cachePathUrlLow).build().toString()
                val lowResFile = File(basePartLowRes)
                if (lowResFile.exists()) {
                    return Uri.parse(imageSmall).buildUpon().toString()
                } else {
                    val cachePathUrlFull =
                        mReaderManager?.cacheManager?.getHashedName(image ?: "")
                    val basePartFullRes =
                        basePath.buildUpon().appendPath(cachePathUrlFull).build().toString()
                    val fullResFile = File(basePartFullRes)
                    if (fullResFile.exists()) {
                        return Uri.parse(image).buildUpon().toString()
                    } else if (imageSmall == null || !imageSmall.startsWith("https")) {
                        return getPlaceholderImageUrl()
                    }
                }
            }

            return imageSmall
        } catch (t: Throwable) {
            reportError(t)
        }

        return null
    }

    /**
     * The edition GUID is stored as a true flag in lowResEditions, which shouldUseLowResImages
     * checks before the global setting.
     */
    override fun saveLowResEdition(editionGuid: String?) {
        try {
            mAppContext?.let {
                val lowResFiles = it.getSharedPreferences("lowResEditions", Context.MODE_PRIVATE)
                lowResFiles?.edit()?.putBoolean(editionGuid, true)?.commit()
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Delegates to the config instance and intercepts success, so setConfigModel runs before the
     * caller's listener. Returns false when the config instance does not exist yet, otherwise its
     * result.
     */
    override fun updateConfig(
        applicationGuid: String,
        cacheKeyUrl: String?,
        configUrl: String?,
        cacheKeyListener: CacheKeyListener?,
        configListener: ConfigListener?
    ): Boolean {
        return mConfigInstance?.updateConfig(
            applicationGuid,
            cacheKeyUrl,
            configUrl,
            cacheKeyListener,
            object : ConfigListener {
                override fun configObtained(configModel: ConfigModel?) {
                    setConfigModel(configModel, configListener)
                }

                override fun failed(error: ContentException?) {
                    configListener?.failed(error)
                }
            }) ?: false
    }

    /**
     * Asks the user whether to turn developer mode off.
     */
    protected open fun promptToRevokeDeveloperAccess(context: Context) {
        try {
            val alertDialog = AlertDialog.Builder(context)
                .setTitle(R.string.developer_dialog_title_disable).setMessage(
                    R.string.developer_dialog_desc_disable
                )
                .setCancelable(false)
                .setPositiveButton(
                    android.R.string.ok
                ) { dialog: DialogInterface?, which: Int ->
                    try {
                        // Goes through the singleton, whose setDebugMode sends the UPDATE_SETTING
                        // that persists the change.
                        SdkManagerInstance.getInstance()?.setDebugMode(false)
                    } catch (t: Throwable) {
                        reportError(t)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()

            alertDialog.show()
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Asks the user for the code that turns developer mode on.
     */
    protected open fun requestDeveloperAccess(context: Context) {
        try {
            val developerCode = EditText(context)
            developerCode.setHint(R.string.developer_dialog_hint)

            val alertDialog = AlertDialog.Builder(context)
                .setTitle(R.string.developer_dialog_title).setMessage(
                    R.string.developer_dialog_desc
                )
                .setCancelable(false)
                .setView(developerCode)
                .setPositiveButton(
                    android.R.string.ok
                ) { dialog: DialogInterface?, which: Int ->
                    try {
                        // The text is read when OK is pressed; cancelling, or dismissing without
                        // input, changes nothing.
                        verifyDeveloperCode(developerCode.getText().toString())
                    } catch (t: Throwable) {
                        reportError(t)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()


            alertDialog.show()
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Check the code against the suffix of the app GUID
     */
    protected open fun verifyDeveloperCode(developerCode: String) {
        // The code is the last eight characters of the config's app guid; for a 36-character guid
        // that is substring(28, 36). A guid shorter than eight characters, including the empty
        // fallback, makes substring throw, which is reported, and debug mode stays as it was.
        try {
            if (!TextUtils.isEmpty(developerCode)) {
                val appGuid: String = SdkManagerInstance.getInstance()?.getConfigModel()?.app?.guid ?: ""
                val code =
                    appGuid.substring(appGuid.length - 8, appGuid.length)

                if (code == developerCode) {
                    Log.w("Robin", "Access granted")
                    SdkManagerInstance.getInstance()?.setDebugMode(true)
                } else {
                    Log.w("Robin", "Access denied!")
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }
    }

    /**
     * Builds the cache-key and config URLs for an app short code and loads that config. Returns
     * updateConfig's result, or false when the code is empty, the cache-key URL is invalid, or an
     * error occurs.
     */
    protected open fun reloadViaAppCode(appCode: String?): Boolean {
        try {
            if (!TextUtils.isEmpty(appCode)) {
                val prefs = ReaderPreferences.getUserPrefs()
                // Online, the current time is used so the cache-key URL is new. Offline, the last
                // saved key is reused, or the current time when none was saved. Either way the key
                // is saved for next time.
                val cacheKey =
                    if (NetworkUtils.isConnected(ReaderManagerInstance.getInstance().applicationContext)) System.currentTimeMillis()
                    else prefs.getLong("appCodeCacheKey", System.currentTimeMillis())

                prefs.edit().putLong("appCodeCacheKey", cacheKey).commit()

                var cacheKeyUrl: String? = null
                if (appCode != null) {
                    cacheKeyUrl = mAppContext?.getString(R.string.urls_sdk_appShortCode_cacheKey)
                        ?.replace("{{{appShortCode}}}", appCode)
                        ?.replace("{{{timeStamp}}}", cacheKey.toString())
                }

                var configUrl: String? = null
                if (appCode != null) {
                    configUrl = mAppContext?.getString(R.string.urls_sdk_appShortCode_config)
                        ?.replace("{{{appShortCode}}}", appCode)
                }

                // Published editions are turned off in memory only, with no preference written,
                // before the config is loaded.
                if (!TextUtils.isEmpty(cacheKeyUrl) && PSUtils.isValidUrl(cacheKeyUrl)) {
                    mIsUsePublishedEditions = false
                    // The current config's id serves as the application guid, or an empty string
                    // when there is no config.
                    return updateConfig(mConfigModel?.id ?: "", cacheKeyUrl, configUrl, ReloadCacheKeyListener(), object : ConfigListener {
                        override fun configObtained(configModel: ConfigModel?) {
                            Log.w("Robin", "Obtained mode: $configModel")
                            // Reassigns the model that setConfigModel has already set through
                            // updateConfig's wrapper, then sends RESTART.
                            mConfigModel = configModel
                            notifyConfigReload()
                        }

                        override fun failed(error: ContentException?) {
                            error?.printStackTrace()
                        }
                    })
                }
            }
        } catch (t: Throwable) {
            reportError(t)
        }

        return false
    }

    /**
     * Handles the actions this manager reacts to. Always returns false.
     */
    protected open fun handledAction(action: Action?): Boolean {
        action?.let {
            try {
                // Only the action names listed below are handled; every other action is ignored.
                when (it.name) {
                    Action.ActionName.OPEN_CUSTOM_VIEW -> {
                        it.params?.let { params ->
                            val key = if (params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                                // A missing CUSTOM_VIEW key gives an empty key, and a non-String
                                // value gives null; both skip the branch below.
                                params[Action.ActionParam.CUSTOM_VIEW] as? String
                            } else ""

                            if (!TextUtils.isEmpty(key)) {
                                when (key) {
                                    "appShortCode" -> {
                                        if (params.containsKey(Action.ActionParam.VALUE)) {
                                            (params[Action.ActionParam.VALUE] as? String)?.let { appCode ->
                                                if(!TextUtils.isEmpty(appCode)) {
                                                    // Only a non-empty String VALUE starts the reload.
                                                    reloadViaAppCode(appCode)
                                                }
                                            }
                                        }
                                    }

                                    ActionNameDownloadWhileReading -> updateSetting(it)
                                }
                            }
                        }
                    }

                    // Records the downloaded edition with the auto cleaner so it can be purged
                    // later.
                    Action.ActionName.DOWNLOAD_EDITION_FINISHED -> {
                        it.params?.let { params ->
                            if (params.containsKey(Action.ActionParam.EDITION_GUID)) {
                                (params[Action.ActionParam.EDITION_GUID] as? String?)?.let { guid ->
                                    mReaderManager?.let { readerManager ->
                                        readerManager.autoCleaner?.let { autoCleaner ->
                                            autoCleaner.saveEditionDownload(mAppContext, guid)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Marks the edition GUID as opened in the previouslyOpened preferences file;
                    // empty GUIDs are skipped.
                    Action.ActionName.EDITION_LOADED -> {
                        it.params?.let { params ->
                            if (params.containsKey(Action.ActionParam.EDITION_GUID)) {
                                (params[Action.ActionParam.EDITION_GUID] as? String?)?.let { guid ->
                                    if (!TextUtils.isEmpty(guid)) {
                                        mAppContext?.let { context ->
                                            val previouslyOpened = context.getSharedPreferences(
                                                "previouslyOpened",
                                                Context.MODE_PRIVATE
                                            )
                                            previouslyOpened?.edit()?.apply {
                                                putBoolean(
                                                    guid, true
                                                )?.commit()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The three setting-related actions all go to updateSetting, which picks its
                    // branch from the params and the action name.
                    Action.ActionName.UPDATE_SETTING -> {
                        updateSetting(it)
                    }

                    Action.ActionName.UPDATED_FIT_TO_WIDTH -> {
                        updateSetting(it)
                    }

                    Action.ActionName.TOGGLE_PAGE_MODE -> {
                        updateSetting(it)
                    }

                    else -> {}
                }
            } catch (t: Throwable) {
                reportError(t)
            }
        }

        return false
    }

    /**
     * Developers can override
     */
    protected open fun makeDeveloperMenuBuilder(): DeveloperMenuBuilder {
        return DeveloperMenuBuilder()
    }

    /**
     * Returns null before the reader has an application context, in which case
     * updateConfigModelWithDefaults skips the privacy item.
     */
    protected open fun makePrivacyPolicyMenuBuilder(): PrivacyPolicyMenuBuilder? {
        return mReaderManager?.applicationContext?.let {
            PrivacyPolicyMenuBuilder(
                it
            )
        }
    }

    protected open fun makeStyleBuilder(): DefaultStyleBuilder? {
        // Null without a context, so a config with no styling then keeps null styling.
        return mReaderManager?.applicationContext?.let { DefaultStyleBuilder(it) }
    }

    /**
     * Null without a context, in which case the account item is not added.
     */
    protected open fun makeAccountDeletionMenuBuilder(): RegistrationMenuBuilder? {
        return mReaderManager?.applicationContext?.let {
            RegistrationMenuBuilder(
                it
            )
        }
    }

    /**
     * Null without a context, in which case neither the divider nor the subscribe item is added.
     */
    protected open fun makeSubscriptionMenuBuilder(): SubscriptionsMenuBuilder? {
        return mReaderManager?.applicationContext?.let {
            SubscriptionsMenuBuilder(
                it
            )
        }
    }

    /**
     * Wraps the throwable in an EXCEPTION ContentException tagged with this class's simple name
     * and passes it to ReaderManager.reportError.
     */
    private fun reportError(t: Throwable) {
        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
    }

    companion object {
        /**
         * Shared by isSettingEnabled, isSettingActive and handledAction to recognise the
         * download-while-reading custom view.
         */
        protected const val ActionNameDownloadWhileReading: String = "downloadWhileReading"
        /**
         * Right-item actions dropped from the copied puzzle footer in
         * updateConfigModelWithDefaults.
         */
        protected val RightItemsFilter: MutableCollection<String?> = ArrayList(listOf(
            Action.ItemAction.CHANGE_EDITION,
            Action.ItemAction.QR_CODE,
            Action.ItemAction.SHARE,
            Action.ItemAction.BOOKMARK,
            Action.ItemAction.TOGGLE_FULL_SCREEN,
            Action.ItemAction.EXPAND_ARTICLE_CONTENT))
    }
}
