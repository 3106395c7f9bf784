/*
 * Hosts a tabbed container that starts the reader SDK, builds a ConfigModel and swaps an editions
 * or library child fragment into R.id.sollaRio_contentTarget. initReaderSdk either reuses an SDK
 * singleton that is already set up or starts one. After a successful startup it fetches
 * config.json, applies user preferences and caches resources, then hands off to continueLoading.
 * continueLoading runs on the PSThreadManager pool, builds a model from bundled assets when
 * needed, stores it on the SDK and calls the caller's listener. convertConfigModelArchive turns
 * config archives into PublicationModel entries in mArchive, which switchToPublications and
 * setPublicationsList hand to the editions fragment.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.app.Application
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

import androidx.fragment.app.Fragment

import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.App
import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Item
import com.sollario.configlib.model.Settings
import com.sollario.configlib.model.Theme
import com.sollario.configlib.parser.config.SettingsConfigParser
import com.sollario.configlib.parser.config.ToolbarConfigParser
import com.sollario.configlib.util.ConfigListener
import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.MultiPublicationFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.FileManipUtils
import com.sollario.utilities.Listeners

import org.json.JSONObject

/**
 * Tab container that shows either the editions child fragment or the library child fragment in
 * R.id.sollaRio_contentTarget, depending on the selected content selector tab. mArchive holds the
 * publication models built from the config archive.
 */
open class SollaRioEditionFragment : TabbedContentFragment() {

    //REGION VARIABLES
    protected open var mArchive: ArrayList<PublicationModel>? = null
    /**
     * Created from the reader manager singleton once the SDK is available. loadRemoteConfig
     * downloads through it, and while it is null continueLoading does nothing at all, including
     * the listener call.
     */
    protected open var mConfigInstance: ConfigInstance? = null
    /**
     * Short code substituted into the config endpoint URL. loadRemoteConfig and
     * refreshPublications only fetch remotely when it is non-empty, and continueLoading copies it
     * into App.shortname.
     */
    protected open var mAppShortCode: String? = null
    /**
     * Copied onto the editions fragment each time switchToPublications runs, so a new value only
     * takes effect on the next switch to that tab.
     */
    var mApiKey: String? = null
    /**
     * Handed to the editions fragment in switchToPublications in the same way as mApiKey; it is
     * not invoked by this class.
     */
    var mReadyListener: (() -> Unit)? = null
    /**
     * Holds the callback passed to initSdk; onDestroy clears both this reference and the
     * singleton's copy.
     */
    protected open var mStartupListener: ReaderManager.StartupListener? = null
    /**
     * Read only in setupComponents, so it must be set before that runs; when false the content
     * selector tabs are hidden.
     */
    protected open var showContentSelectorTabs : Boolean = true
    //ENDREGION

    //REGION LIFECYCLE CALLBACKS

    /**
     * Remove the sub-fragments if they're rattling about after we unbind the container
     */
    override fun onDestroy() {
        // Each step is wrapped so that a failure here still lets super.onDestroy run.
        try
        {
            //Tidy up any abandoned sub-fragments so memory doesn't become a problem
            var fragment: Fragment? = childFragmentManager.findFragmentByTag(TAG_LIBRARY)
            // commitAllowingStateLoss is used because onDestroy can run after the host's state is
            // saved, where a plain commit would throw.
            if (fragment != null) childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()

            fragment = childFragmentManager.findFragmentByTag(TAG_EDITIONS)
            if (fragment != null) childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()

            //Remove startup callbacks
            SdkManagerInstance.getInstance()?.mStartupListener = null
            // Together with the line above, this stops both the SDK singleton and this fragment
            // from holding a startup callback that captures a destroyed fragment.
            mStartupListener = null
        }
        catch (ex: Throwable)
        {
            ex.printStackTrace()
        }

        super.onDestroy()
    }
    //ENDREGION

    //REGION TAB FRAGMENT SETUP METHODS

    override fun getLayout(): Int {
        return R.layout.ps_fragment_editions
    }

    /**
     * Returning null gives the tabs no custom background from this class.
     */
    override fun createTabBackground(): Drawable? {
        return null
    }

    override fun setupComponents() {
        super.setupComponents()
        try
        {
            if (mContentSelectorTabs != null && showContentSelectorTabs == false) mContentSelectorTabs?.visibility = View.GONE
        }
        catch (ex: Throwable)
        {
            ex.printStackTrace()
        }

    }

    override fun setTabTextColour() {
        val stylingManager = ReaderManagerInstance.getInstance().stylingManager
        if (stylingManager != null) {
            val unselected = stylingManager.getColor("reader_text_primary",
                    (Color.GRAY))
            val selected = stylingManager.getColor("reader_text_primary",
                    (Color.BLACK))
            if (selected != 0) mContentSelectorTabs?.setTabTextColors(unselected, selected)
        }

    }

    //ENDREGION

    //REGION INIT SDK & START TABS

    /**
     * Initialises the reader SDK, attaches the startup callbacks and loads the config
     */
    open fun initReaderSdk(application: Application,
                      sdkManager: SdkManager = SdkManager(),
                      listener: (ConfigModel?) -> Unit,
                      appShortCode: String? = null,
                      urlMask: String? = null)
    {
        try
        {
            // A non-null singleton means the SDK was started earlier, so its stored ConfigModel is
            // reused instead of starting again. sdkManager and urlMask are not used on this path.
            if (SdkManagerInstance.getInstance() != null)
            {
                mConfigInstance = ConfigInstance(ReaderManagerInstance.getInstance() as IReaderManager)
                if (appShortCode != null && appShortCode.length > 0) mAppShortCode = appShortCode
                //We need to convert the config model to the archive models
                val existingConfigModel: ConfigModel? = SdkManagerInstance.getInstance()?.getConfigModel()
                // Rebuilds mArchive from the stored model first, so the editions tab lists the
                // same publications. A null model or one without archives leaves mArchive
                // unchanged.
                convertConfigModelArchive(existingConfigModel)
                // With a non-null model and ps_useFullConfig true, continueLoading keeps the model
                // as it is; otherwise it rebuilds the model from assets while keeping its archive.
                continueLoading(existingConfigModel, listener)
            }
            else
            {
                //Init the Singleton
                SdkManagerInstance.init(sdkManager)
                //Check short code
                if (appShortCode != null && appShortCode.length > 0) mAppShortCode = appShortCode
                // The API key resource is passed to initSdk as the security key.
                val securityKey: String = application.getString(R.string.ps_api_key)
                //Handle the SDK startup result
                mStartupListener = ReaderManager.StartupListener {
                    try
                    {
                        if (it)
                        {
                            // On this path mConfigInstance is assigned only after a successful
                            // startup. continueLoading, which is reached later from the config
                            // callbacks, needs it to be non-null.
                            mConfigInstance = ConfigInstance(ReaderManagerInstance.getInstance() as IReaderManager)
                            // The installation id fetch is asynchronous and loading does not wait
                            // for it. It is stored on the singleton when it completes, as an empty
                            // string if it fails or if no FirebaseApp is registered.
                            val apps: MutableList<FirebaseApp> = FirebaseApp.getApps(application)
                            if (apps.isNotEmpty())
                            {
                                //Fetch the Google Firebase Installation Id
                                FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
                                    SdkManagerInstance.getInstance()?.firebaseInstallationId = if (task.isSuccessful) task.result else ""
                                }
                            }
                            else
                            {
                                //Mark as missing
                                SdkManagerInstance.getInstance()?.firebaseInstallationId = ""
                            }
                            val readerManager: ReaderManager? = ReaderManagerInstance.getInstance()
                            //Init the SollaRio Reader SDK
                            readerManager?.let {
                                // deliverContent prepares the reader with the fetched PSConfig and
                                // then caches its resources. Any exception raised there is
                                // reported and ends with listener(null).
                                val contentListener: IContentManager.IContentListener<PSConfig?> = object : IContentManager.IContentListener<PSConfig?> {
                                    override fun deliverContent(content: PSConfig?) {
                                        try
                                        {
                                            val sharingManager = ReaderManagerInstance.getInstance().sharingManager
                                            sharingManager?.let {
                                                //URL masking
                                                it?.enableUrlMasking(true)
                                                // An explicit urlMask argument wins; otherwise the
                                                // ps_url_mask string resource is used.
                                                it?.setUrlMask(if (urlMask != null) urlMask else application.getString(R.string.ps_url_mask))
                                            }
                                            //Set force single page mode from preferences
                                            val preferences: SharedPreferences = ReaderPreferences.getUserPrefs()
                                            // When these preference keys were never written,
                                            // single-page mode defaults to off and broadsheet mode
                                            // defaults to on.
                                            content?.forceSinglePageMode = preferences.getBoolean("shouldForceSinglePageMode", false)
                                            //Set broadsheet mode from preferences
                                            (content?.reader?.settings as? PSConfigGenericReaderSettings)?.broadsheet = preferences.getBoolean("isBroadsheet", true)
                                            //Set config content
                                            ReaderManagerInstance.getInstance()?.configManager?.setConfig(content)
                                            //Should we prompt for edition download?
                                            val showWarning: Boolean = application.resources.getBoolean(R.bool.ps_shouldPromptForEditionDownloadOnRead)
                                            // This runs after setConfig, so it changes the config
                                            // just stored on the config manager.
                                            ReaderManagerInstance.getInstance()?.configManager?.config?.reader?.showEditionDownloadOnRead = showWarning
                                            //Allow reader to share content natively
                                            ReaderManagerInstance.getInstance()?.configManager?.disableNativeShare(false)
                                            //Handle pre-cache resources
                                            val contentManager: IContentManager? = ReaderManagerInstance.getInstance()?.contentManager
                                            // Loading continues whether caching completes or
                                            // fails. On failure continueLoading gets a null model,
                                            // so it builds one from bundled assets.
                                            contentManager?.cacheConfigResources(content, object : Listeners.CompleteFailedListener {
                                                override fun complete() {
                                                    //TODO - Insert hook for consumer here so they can pre-download if they want to
                                                    //Load remotely configured publications
                                                    var isRemoteConfiguration: Boolean? = false
                                                    if (isRemoteConfiguration == null) isRemoteConfiguration = false
                                                    if (mAppShortCode != null && mAppShortCode!!.length > 0 && isRemoteConfiguration)
                                                        loadRemoteConfig(listener)
                                                    else
                                                        continueLoading(null, listener)
                                                }

                                                override fun failed() {
                                                    continueLoading(null, listener)
                                                }
                                            })
                                        }
                                        catch (ex: Throwable)
                                        {
                                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                                            listener(null)
                                        }
                                    }

                                    // A failed config fetch reports the error and ends loading
                                    // with listener(null), without reaching continueLoading.
                                    override fun failed(ex: ContentException) {
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                                        listener(null)
                                    }
                                }

                                // Requests config.json through the content manager; the result
                                // arrives in contentListener.
                                ReaderManagerInstance.getInstance()?.contentManager?.getConfig("config.json", contentListener)
                            }
                        }
                        else
                            listener(null)
                    }
                    catch (ex: Throwable)
                    {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, ex))
                        listener(null)
                    }
                }


                // Starts the SDK with the API key; initialisation continues in mStartupListener.
                SdkManagerInstance.getInstance()?.initSdk(application, securityKey, mStartupListener)
            }
        }
        catch (ex: Throwable)
        {
            // Any exception while setting up, on either path, ends with listener(null).
            listener(null)
        }
    }

    /**
     * Continue with our loading logic
     */
    protected open fun continueLoading(configModel: ConfigModel?, listener: (ConfigModel?) -> Unit)
    {
        //Execute as a thread to avoid file operations on main
        val pool = PSThreadManager.getInstance()
        // Asset reads and JSON parsing run on the PSThreadManager pool rather than the caller's
        // thread. An exception in this block is reported and listener receives null.
        pool.submit(Runnable {
            try
            {
                // Starts from the given model, which stays unchanged only when it is non-null and
                // ps_useFullConfig is true.
                var configModelLocal : ConfigModel? = configModel
                //Init sdk
                if (mConfigInstance != null)
                {
                    val context = ReaderManagerInstance.getInstance().applicationContext

                    //Reset toolbar menu items and set any customisation here
                    if (configModelLocal == null || !context.resources.getBoolean(R.bool.ps_useFullConfig))
                    {
                        // toolbar_archive.json must be a bundled asset holding a JSON object. A
                        // missing or invalid file makes the parse throw, and the catch below then
                        // sends listener(null).
                        val toolbarArchiveJson: String? = FileManipUtils.loadAssetTextAsString(
                            context,
                            "toolbar_archive.json"
                        )

                        val menu = ToolbarConfigParser(mConfigInstance!!).parseToolbar(
                            JSONObject(toolbarArchiveJson),
                            true
                        )
                        val settingsJson: String? = FileManipUtils.loadAssetTextAsString(
                            context,
                            "settings_menu.json"
                        )
                        var settings: Settings? = null
                        // settings_menu.json is optional; without it, settings stays null in the
                        // built model.
                        if (settingsJson != null) {
                            settings = SettingsConfigParser(mConfigInstance!!).parseSettings(
                                JSONObject(settingsJson)
                            )
                        }

                        // brandColour comes from the tab base class, so the theme uses the
                        // fragment's current brand colour.
                        val theme = Theme(
                            brandColour
                        )
                        // Identity comes from the ps_account_guid resource and mAppShortCode. The
                        // rebuilt model keeps configModel's archive, which is null when
                        // continueLoading was called with null, so only the toolbar, settings and
                        // app parts come from local resources.
                        val app = App(
                            context?.getString(R.string.ps_account_guid),
                            shortname = mAppShortCode,
                            theme = theme
                        )

                        //Top level res creation
                        configModelLocal = ConfigModel(
                            app = app,
                            archive = configModel?.archive,
                            toolbar = menu,
                            settings = settings
                        )
                    }

                    //Set ref on SDK
                    SdkManagerInstance.getInstance()?.setConfigModel(configModelLocal!!)

                    //Set showing the nav bar overlay
                    (SdkManagerInstance.getInstance()?.readerManager?.configManager?.config?.reader?.settings as? PSConfigGenericReaderSettings)?.navbarOverlayMode = true

                    // listener receives configModelLocal, the same model the SDK keeps through
                    // setConfigModel, including when it was built from assets.
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.updateDownloadedEditions("", object : PublishedEditionsListener{
                        // The result of the editions refresh does not change the outcome: failure
                        // and success both pass configModelLocal, and the listener runs on
                        // whichever thread delivers these callbacks.
                        override fun failed(ex: ContentException?) {
                            //Callback with the model set on the SDK
                            listener(configModelLocal)
                        }

                        override fun publishedEditionsObtained(publishedEditions: PublishedEditionsModel?) {
                            //Callback
                            listener(configModelLocal)
                        }
                    })
                }

            }
            catch (e: Throwable)
            {
                // Reports under the runtime class's simple name, which differs from TAG when this
                // class is subclassed.
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
                listener(null)
            }
        })
    }

    //ENDREGION

    //REGION LOAD REMOTE CONFIG

    protected open fun loadRemoteConfig(listener: (ConfigModel?) -> Unit)
    {
        try
        {
            //One final sanity check
            if (mAppShortCode == null || mAppShortCode?.length == 0)
            {
                // Without a short code no URL can be built, so loading falls back to local assets
                // with a null model.
                continueLoading(null, listener)
                return
            }

            //Build the config URL
            var configUrl: String? = SdkManagerInstance.getInstance()?.readerManager?.applicationContext?.getString(R.string.ps_urls_endpoint_config)
            // Example: an endpoint template ending in /{{{APP_CODE}}}/config.json with short code
            // abc yields a URL ending in /abc/config.json. A missing resource leaves configUrl
            // null, and an empty URL is then passed to downloadConfig.
            if (configUrl != null) configUrl = configUrl?.replace("{{{APP_CODE}}}", mAppShortCode ?: "")
            //Fetch the config
            mConfigInstance?.downloadConfig(configUrl.orEmpty(), "", null, object : ConfigListener {
                // A downloaded model replaces mArchive before continueLoading runs. If either step
                // throws, the exception is only printed and listener is never called.
                override fun configObtained(configModel: ConfigModel?) {
                    try
                    {
                        //Update content with remote content
                        convertConfigModelArchive(configModel)
                        //Pass control
                        continueLoading(configModel, listener)
                    }
                    catch (ex: Throwable)
                    {
                        ex.printStackTrace()
                    }
                }

                // On download failure the bundled assets are used with no archive, and mArchive
                // keeps its earlier contents.
                override fun failed(ex: ContentException?) {
                    //Continue loading
                    continueLoading(null, listener)
                }
            })
        }
        catch (e: Throwable)
        {
            // An exception before or while starting the download is reported, and listener is not
            // called.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    //ENDREGION

    //REGION CONFIG CONVERSION ALG

    /**
     * Takes the config and pulls out the archive data
     */
    protected open fun convertConfigModelArchive(configModel: ConfigModel?)
    {
        try
        {
            //Fetch out the archive data and populate the PS stuff with it
            val archiveData: List<Archive>? = configModel?.archive

            // A null or empty archive list leaves mArchive as it was; otherwise mArchive is
            // replaced by a fresh list.
            if (archiveData != null && !archiveData.isEmpty())
            {
                mArchive = ArrayList()
                // Holds the most recent PublicationModel added, so that the multi-item step below
                // can attach children to it.
                var model: PublicationModel? = null
                //Loop through each archive object and convert it
                for(archive in archiveData)
                {
                    //Archive items
                    if (archive?.items != null && !archive?.items.isNullOrEmpty())
                    {
                        // itemCount decides both whether the type becomes kiosk and whether child
                        // models are built.
                        val itemCount = archive?.items?.size ?: 0
                        val item: Item? = archive?.items?.get(0)
                        if (item != null)
                        {
                            // The first item supplies the guid and domain, and the archive name
                            // wins over the item name. For the type: a layout of grid with 3 items
                            // gives kiosk; grid with 1 item of type pdf gives pdf; an empty layout
                            // gives the item type, or replica if it has none. The limit is
                            // archiveLimit as an Int, defaulting to 30.
                            mArchive?.add(PublicationModel(item?.guid.orEmpty(), //fileName,
                                    archive?.name ?: item?.name.orEmpty(), //Name
                                            (if (!archive?.layout.isNullOrEmpty()) { if ("kiosk" == archive?.layout || itemCount > 1) "kiosk" else item?.type ?: "replica" } else item?.type ?: "replica"), //Type
                                    (if (archive?.archiveLimit != null) archive?.archiveLimit?.toInt() else 30) ?: 30, //Limit
                                            item?.domain).apply { model = this }) //JsonDomain
                        }

                        // With more than one item, the parent model gets a child list holding
                        // every non-null item, including the first, each typed by its own item
                        // type rather than by the layout.
                        if (itemCount > 1)
                        {
                            //Add each item to the model
                            model?.items = ArrayList<PublicationModel>()
                            for (item in archive?.items.orEmpty())
                            {
                                if (item != null && model != null)
                                {
                                    model?.items?.add(PublicationModel(item?.guid.orEmpty(), //fileName,
                                            archive?.name ?: item?.name.orEmpty(), //Name
                                            item?.type ?: "replica", //Type
                                            (if (archive?.archiveLimit != null) archive?.archiveLimit?.toInt() else 30) ?: 30, //Limit
                                            item?.domain))
                                }
                            }
                        }
                    }
                }

                // Shrinks the backing array to the number of models actually added, since archives
                // without items add nothing.
                mArchive?.trimToSize()
            }
        }
        catch (e: Throwable)
        {
            e.printStackTrace()
        }
    }

    //ENDREGION

    //REGION TAB PAGER FRAGMENTS SETUP

    protected open fun switchToPublications()
    {
        try
        {
            // Reuses a fragment already attached under TAG_EDITIONS so its state survives a tab
            // switch, and creates one through createArchiveTab only when none is found.
            var fragment: Fragment? = childFragmentManager.findFragmentByTag(TAG_EDITIONS);
            if (fragment == null) fragment = createArchiveTab() as Fragment
            // Only an EditionTabArchive is styled and shown; any other type returned by an
            // override of createArchiveTab is never added.
            if (fragment is EditionTabArchive)
            {
                fragment.applyPillStyleToTabs = true
                fragment.mTabFontFace = mPrimaryFont
                fragment.mSelectedTabFontFace = mPrimaryFont
                fragment.mApiKey = mApiKey
                fragment.tabTextColour = tabTextColour
                fragment.inactiveTabTextColour = inactiveTabTextColour
                fragment.tabContainerColour = tabContainerColour
                fragment.brandColour = brandColour
                fragment.mReadyListener = mReadyListener
                // A null mArchive leaves the fragment's publications list as it was.
                mArchive?.let { fragment.setPublicationsList(it) }
                // Replacing under TAG_EDITIONS lets onDestroy and setPublicationsList find this
                // fragment again.
                childFragmentManager.beginTransaction().replace(R.id.sollaRio_contentTarget, fragment, TAG_EDITIONS).commit()
            }
        }
        catch (ex: Throwable)
        {
            ex.printStackTrace()
        }
    }

    /**
     * Override point for the editions fragment; switchToPublications shows the result only if it
     * is an EditionTabArchive.
     */
    protected open fun createArchiveTab() : MultiPublicationFragment
    {
        return EditionTabArchive()
    }

    protected open fun switchToLibrary()
    {
        try
        {
            // Same reuse-or-create rule as the editions tab, keyed by TAG_LIBRARY.
            var fragment: Fragment? = childFragmentManager.findFragmentByTag(TAG_LIBRARY)
            if (fragment == null) fragment = createLibraryTab()
            // Styling is copied on every switch, so changes to the colour or font fields reach the
            // library tab the next time it is shown.
            if (fragment is TabbedLibraryFragment)
            {
                (fragment as TabbedLibraryFragment).mTabFontFace = mPrimaryFont
                (fragment as TabbedLibraryFragment).tabTextColour = tabTextColour
                (fragment as TabbedLibraryFragment).tabContainerColour = tabContainerColour
                (fragment as TabbedLibraryFragment).brandColour = brandColour
                (fragment as TabbedLibraryFragment).inactiveTabTextColour = inactiveTabTextColour
                childFragmentManager.beginTransaction().replace(R.id.sollaRio_contentTarget,
                        fragment,
                        TAG_LIBRARY).commit()
            }
        }
        catch (ex: Throwable)
        {
            ex.printStackTrace()
        }
    }

    /**
     * Override point for the library fragment; switchToLibrary only shows a TabbedLibraryFragment.
     */
    protected open fun createLibraryTab() : TabbedLibraryFragment
    {
        return TabbedLibraryFragment()
    }

    override fun updateContent() {
        super.updateContent()
        try
        {
            // Any selected position other than 0 shows the library. Position 0, or no selector
            // tabs at all, shows publications.
            if (mContentSelectorTabs != null && mContentSelectorTabs?.getSelectedTabPosition() != 0)
                switchToLibrary()
            else
                switchToPublications()
        }
        catch (ex: Throwable)
        {
            ex.printStackTrace()
        }

    }

    //ENDREGION

    //REGION REFRESH PUBLICATIONS

    /**
     * Refreshes the attached publications list
     */
    open fun refreshPublications(listener: ((ConfigModel?) -> Unit)?)
    {
        try
        {
            //Load remote if we have the account code
            if (mAppShortCode != null && mAppShortCode!!.length > 0)
                // The callback ignores the model passed to it. It pushes the possibly updated
                // mArchive to the editions fragment and reports the model stored on the SDK.
                loadRemoteConfig {
                    setPublicationsList()
                    listener?.invoke(SdkManagerInstance.getInstance()?.getConfigModel())
                }
            else if (listener != null)
            {
                // Without a short code the model is rebuilt locally, and nothing runs when
                // listener is null.
                continueLoading(null, listener)
            }
        }
        catch (ex: Throwable)
        {
            ex.printStackTrace()
        }
    }

    /**
     * Updates the publications list shown on the editions tab
     */
    fun setPublicationsList(archive: ArrayList<PublicationModel>? = null)
    {
        // Passing null keeps the current mArchive and simply sends it to the fragment again.
        if (archive != null) mArchive = archive
        val fragment: Fragment? = childFragmentManager.findFragmentByTag(TAG_EDITIONS)
        // Only an editions fragment that is already attached receives the list; otherwise the list
        // is picked up on the next switchToPublications.
        if (fragment != null && fragment is EditionTabArchive)
        {
            mArchive?.let { (fragment as EditionTabArchive).setPublicationsList(it) }
        }
    }

    //ENDREGION

    companion object {
        /**
         * Tag used by the startup and config callbacks when reporting exceptions.
         */
        const val TAG: String = "SollaRioFragment"
        /**
         * Child fragment tags used to find, reuse and remove the library and editions fragments.
         */
        const val TAG_LIBRARY: String = "libraryFragment"
        const val TAG_EDITIONS: String = "editionsFragment"
    }
}
