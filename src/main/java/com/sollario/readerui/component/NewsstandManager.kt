/*
 * Runs a newsstand on top of the reader SDK. makeReady initialises or reuses the reader, registers
 * popup and search classes, subscribes to reader actions and loads the config, then calls the
 * ready callback. downloadPubGroups then fetches a publication group, or else a single
 * publication, away from the main thread. Results are merged with editions stored in the local
 * database, kept in mPublicationGroup and mPublicationsMap, and handed to the group listener.
 * Reader actions for finished downloads and deleted editions go through updateDownloads to the
 * updates listener, and errors go to reportError instead of being thrown.
 */
package com.sollario.readerui.component

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.Cache
import com.sollario.downloads.components.BaseError
import com.sollario.downloads.interfaces.Listeners
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.reader.PSPopupReader
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSContainerActivity
import com.sollario.readerui.activity.PSSearchActivity
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.parser.PubGroupParser
import com.sollario.utilities.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Only the Application context is kept. Activities are passed per call to loadEdition and
 * openSettings.
 */
open class NewsstandManager(open protected val mApplication: Application){

    /**
     * Can add standard settings of the newsstand manager to the settings screen
     */
    public companion object{
        /**
         * These flags live in the companion object, so every NewsstandManager instance shares
         * them. Each call to makeReady overwrites useTopCropImages, useFormatDateInLeadEdition and
         * useFormatDateInAdapters from boolean resources.
         */
        public var useIconInSettings: Boolean = false
        public var useNativeAppSettings: Boolean = false
        public var includeAutoDownloadInSettings: Boolean = false
        public var includeDeleteAllInSettings: Boolean = false
        public var includeClearCacheInSettings: Boolean = true
        public var useTopCropImages: Boolean = false
        public var usePublicationNameInAdapters: Boolean = true
        public var useFormatDateInAdapters: Boolean = true
        public var useFormatDateInLeadEdition: Boolean = true
        public var useTopCropImagesInAdapters: Boolean = true
        /**
         * getDownloadsAllowedOnCellularStatus reads SETTINGS_ALLOW_CELLULAR from this preferences
         * file. makeReady reads and writes the same key in ReaderPreferences.getUserPrefs()
         * instead.
         */
        public const val SETTINGS_FILE_NAME: String = "newsstandSettingsFile"
        public const val SETTINGS_ALLOW_CELLULAR: String = "allowDownloadsOnCellular"
        public const val SETTINGS_ALLOW_AUTODOWNLOAD: String = "allowAutoDownload"
        /**
         * Intent action of the local broadcast that handleReceivedAction sends for every reader
         * action. Receivers find the Action under the LOCAL_NOTIFICATION_ACTION extra key.
         */
        public const val LOCAL_NOTIFICATION_CHANNEL: String = "newsstandManagerNotification"
        public const val LOCAL_NOTIFICATION_ACTION: String = "action"
        public val TAG: String = "PS_NewsstandManager"

        /**
         * A null argument does nothing. A non-null exception is always printed, but it is
         * forwarded to ReaderManager only when a reader instance exists, so errors raised before
         * initialisation are only printed.
         */
        public fun reportError(contentException: ContentException?){
            contentException?.printStackTrace()
            if(ReaderManagerInstance.getInstance() != null && contentException != null) ReaderManager.reportError(contentException)
        }
    }

    /**
     * Publication group id, if it is a publication group.
     */
    open public var mPublicationGroupId: String? = null
    /**
     * PublicationId if it is a single publication.
     */
    open public var mSinglePublicationId: String? = null
    /**
     * Set by handlePubGroupResponse or handleSinglePublicationResponse. updateArchive,
     * updatePublicationGroups and updateDownloads then change it in place, mostly from callbacks
     * and worker threads.
     */
    open public var mPublicationGroup: PublicationGroup? = null
    /**
     * Keyed by publication id, lowercased with the default locale. Each new group response
     * replaces it with an empty map before generatePublicationsMap fills it.
     */
    open public var mPublicationsMap: HashMap<String, ReaderEdition>? = null
    open public var mApiKey: String? = null
    /**
     * Called once per completed load. It is called either from generatePublicationsMap, or, when
     * the stored-edition lookup fails, with the unmerged group and an empty map.
     */
    open protected var mPubGroupsListener: ((publicationGroup: PublicationGroup?, publications: HashMap<String, ReaderEdition>?) -> Unit)? = null
    /**
     * Receives the entry merged by updateDownloads, or the incoming edition when no entry matched.
     */
    open protected var mUpdatesListener: ((updatedPageCollection: PageCollection?) -> Unit)? = null
    /**
     * Kept so onDestroy removes the same observer instance that setupActionListeners registered.
     * Each setup replaces it.
     */
    open protected var mActionListener: IActionListener? = null

    open public var mEditionDateFormat: String? = null
    open public var datePickerStartTimestamp: Long? = null
    open public var showDatePicker: Boolean = false
    open public var saveEditionLastViewedPage: Boolean = true

    /**
     * timestamp is only used on the single-publication path, where downloadSinglePublication turns
     * it into a month string.
     */
    open public fun downloadPubGroups(timestamp: Long? = null){
       try{
           // Called on the main thread, the method resubmits itself to PSThreadManager and
           // returns. The recursive call then runs on a worker thread and takes one of the other
           // branches.
           if(Looper.myLooper() == Looper.getMainLooper()){
               PSThreadManager.getInstance().submit {
                   try{
                       downloadPubGroups(timestamp)
                   }catch(throwable: Throwable){
                       reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                   }
               }
           } else if(!mPublicationGroupId.isNullOrEmpty()){
               //Event Handler for populating list
               val eventListener: Listeners.DownloadListener? = object : Listeners.DownloadListener {
                   override fun onAddedToDownloadQueue() {
                       return
                   }
                   override fun onSuccess(uniqueId: String?, wasInQueue: Boolean, entry: Cache.Entry?) {
                       try{
                           handlePubGroupResponse(uniqueId, entry)
                       }catch(throwable: Throwable){
                           reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                       }
                   }
                   // A failed group download is reported with a generic exception. The group
                   // listener is not invoked, so a caller waiting on it gets no callback for this
                   // load.
                   override fun onFailure(uniqueId: String?, error: BaseError?) {
                       reportError(ContentException(Reason.EXCEPTION, TAG))
                   }
               }
               val contentOptions: ContentOptions = ContentOptions()
               contentOptions.cacheStrategy = "prefer_network"
               //load groups url with correct guid
               var url: String = mApplication.getString(R.string.urls_endPoints_pubGroups).replace("{{GROUPS_ID}}", mPublicationGroupId ?: "")
               //param for timezone
               url = url.replace("{{TIME_ZONE_ID}}", mApplication.getString(R.string.config_timeZoneId), false)
               //trigger download
               ReaderManagerInstance.getInstance()?.getDownloadsManager()?.download(mApplication, url, contentOptions, eventListener)
           } else if(!mSinglePublicationId.isNullOrEmpty()){
               downloadSinglePublication(timestamp)
           }
       }catch(throwable: Throwable){
           reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
       }
    }

    /**
     * Requests the publication whose unique id is mSinglePublicationId. The content manager's
     * reply goes to handleSinglePublicationResponse.
     */
    protected open fun downloadSinglePublication(timestamp: Long? = null){
        try{
            val contentOptions: ContentOptions = ContentOptions()
            contentOptions.cacheStrategy = "prefer_network"
            contentOptions.uniqueId = mSinglePublicationId
            if(timestamp != null){
                // The timestamp is read as epoch milliseconds and formatted as month and year in
                // UTC. For example, 0 becomes "01-1970", so a given timestamp yields the same
                // string whatever the device time zone.
                val sdf = SimpleDateFormat("MM-yyyy", Locale.ENGLISH)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val dateString = sdf.format(Date(timestamp))
                contentOptions.date = dateString
            }
            ReaderManagerInstance.getInstance()?.getContentManager()?.getPublication(contentOptions, object : IContentManager.IContentListener<ReaderPublication>{
                override fun deliverContent(content: ReaderPublication?) {
                    try{
                        handleSinglePublicationResponse(content)
                    }catch(throwable: Throwable){
                        reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                    }
                }
                // A failed publication request is reported; no listener is called.
                override fun failed(contentException: ContentException?) {
                    try{
                        reportError(contentException)
                    }catch(throwable: Throwable){
                        reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                    }
                }
            })
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
        }
    }

    /**
     * Called at the end of updateArchive, and from updatePublicationGroups when the archive lookup
     * fails or has no ids to look up.
     */
    protected open fun generatePublicationsMap(){
        //Map the group's magazines by their lowercase publication id
        val publicationsMap: Map<String, ReaderEdition>? = mPublicationGroup?.getMMagazines()?.associate {
            // If two magazines share a publication id (ignoring case), associate keeps the later
            // one.
            Pair<String, ReaderEdition>(it.getPublicationId().lowercase(Locale.getDefault()), it)
        }
        // The main publication goes in first, so a magazine with the same lowercased publication
        // id replaces it through putAll. If mPublicationsMap is null nothing is stored, but the
        // listener is still called, with a null map.
        try{
            //adding the main publication to the map using its publication id as the key
            if(mPublicationGroup?.getMMainPublication() != null) mPublicationsMap?.set(mPublicationGroup?.getMMainPublication()!!.getPublicationId().lowercase(Locale.getDefault()), mPublicationGroup?.getMMainPublication()!!)
            //adding the other publications to the map
            if(publicationsMap != null) mPublicationsMap?.putAll(publicationsMap)
            //Returning the publicationsMap and the publicationsGroup.
            mPubGroupsListener?.invoke(mPublicationGroup, mPublicationsMap)
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
    }

    /**
     * Checks shared prefs along with connectivity & returns whether downloads are currently allowed.
     */
    open fun getDownloadsAllowedOnCellularStatus(): Boolean{
        // Returns false when there is no connection. Otherwise the stored SETTINGS_ALLOW_CELLULAR
        // value (false when missing) decides. False is returned only when that value, applied as
        // the wifi-only flag, is set and the connection is not Wi-Fi. Every other case, an
        // exception included, ends at return true.
        try{
            if(!NetworkUtils.isConnected(mApplication)) return false
            // This also writes the reader's wifi-only flag as a side effect, so calling the method
            // changes that setting for later downloads.
            ReaderManagerInstance.getInstance().setDownloadOnWifiOnly(mApplication.getSharedPreferences(SETTINGS_FILE_NAME, 0).getBoolean(SETTINGS_ALLOW_CELLULAR, false))
            if(!NetworkUtils.isConnectedWifi(mApplication) && ReaderManagerInstance.getInstance().isDownloadOnWifiOnly){
                return false
            }
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
        return true
    }

    /**
     * Handles a publication group download response
     */
    open protected fun handlePubGroupResponse(guid: String?, entry: Cache.Entry?){
        // Same main-thread hop as in downloadPubGroups: parsing and the database lookup run on a
        // PSThreadManager thread.
        try{
            if(Looper.myLooper() == Looper.getMainLooper()){
                PSThreadManager.getInstance().submit {
                    try{
                        handlePubGroupResponse(guid, entry)
                    }catch(throwable: Throwable){
                        reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                    }
                }
            }else{
                //Read the response body as a string.
                var response: String? = entry?.data?.toString(Charsets.UTF_8)
                // A null entry or an empty body ends the load here, with no call to the group
                // listener.
                if (response != null && response.isNotEmpty()) {
                    //parse response as a Publication Group.
                    val rsParser: PubGroupParser = PubGroupParser()
                    // The parser manager's result is cast to PublicationGroup. A null result, or a
                    // missing reader instance or parser manager, ends the load without a callback.
                    val publicationsGroup: PublicationGroup? = ReaderManagerInstance.getInstance()?.getParserManager()?.parse<Any?>(rsParser, response, null) as PublicationGroup?
                    if (publicationsGroup != null) {
                        // The map is reset before the stored-edition lookup. That way the failure
                        // path below hands the listener an empty map rather than entries from an
                        // earlier group.
                        mPublicationsMap = HashMap<String, ReaderEdition>()
                        //set globally used publications group
                        mPublicationGroup = publicationsGroup
                        // Only magazine GUIDs are looked up here. The archive and lead edition
                        // GUIDs are looked up later, in updatePublicationGroups.
                        val guidArray = mPublicationGroup?.getMMagazines()?.map { it.getEditionGuid() }?.toList()
                        ReaderManagerInstance.getInstance()?.getContentManager()?.getEditionListFromDb(guidArray, object : IContentManager.IContentListListener<List<PageCollection>>{
                            override fun deliverContent(contents: List<PageCollection>?) {
                                try{
                                    updatePublicationGroups(contents)
                                }catch(throwable: Throwable){
                                    reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                                }
                            }
                            override fun failed(exception: ContentException?) {
                                try{
                                    exception?.printStackTrace()
                                    // On failure the downloaded group is still delivered,
                                    // unmerged, with the empty map.
                                    mPubGroupsListener?.invoke(mPublicationGroup, mPublicationsMap)
                                }catch(throwable: Throwable){
                                    reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                                }
                            }

                        })
                    }
                }
            }
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
    }

    /**
     * The observer from setupActionListeners calls this for every reader action. It returns false
     * for every action, whatever work it does.
     */
    open protected fun handleReceivedAction(action: Action?): Boolean{
        if(action != null) {
            try{
                //Send a local notification with the action object
                val actionIntent = Intent(LOCAL_NOTIFICATION_CHANNEL)
                actionIntent.putExtra(LOCAL_NOTIFICATION_ACTION, action)
                // Every non-null action is broadcast before the filter below, so local receivers
                // see all of them, not only download and delete actions.
                LocalBroadcastManager.getInstance(mApplication).sendBroadcast(actionIntent)

                //Only finished downloads and deleted editions update the newsstand content
                if(action.getName() != Action.ActionName.DOWNLOAD_EDITION_FINISHED && action.getName() != Action.ActionName.DELETED_EDITION) return false
                // A full ReaderEdition in the params is used directly. Otherwise a String
                // EDITION_GUID is first resolved through the content manager, and params of other
                // types are ignored.
                val edition: ReaderEdition? = action.getParams()?.get(Action.ActionParam.EDITION) as? ReaderEdition
                if(edition != null) {
                    updateDownloads(edition)
                } else {
                    val editionGuid = action.getParams()?.get(Action.ActionParam.EDITION_GUID)
                    if(editionGuid is String) {
                        ReaderManagerInstance.getInstance()?.getContentManager()?.getEdition(editionGuid, object:
                            IContentManager.IContentListener<PageCollection> {
                            override fun deliverContent(content: PageCollection?) {
                                try{
                                    updateDownloads(content)
                                }catch(throwable: Throwable){
                                    reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                                }
                            }
                            // A failed lookup is only printed; neither updateDownloads nor the
                            // updates listener runs.
                            override fun failed(exception: ContentException?) {
                                exception?.printStackTrace()
                            }
                        })
                    }
                }
            }catch(throwable: Throwable){
                reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
            }
        }
        return false
    }

    /**
     * Handle the single publication response by building a local publication group from its editions
     */
    open protected fun handleSinglePublicationResponse(result: ReaderPublication?){
        // A null result, or one without editions, leaves the current group, map and listeners
        // untouched.
        if(result != null) {
            try{
                //check to see if contains single publication, if so generate a local publication group
                if (!result.getEditions().isNullOrEmpty()) {
                    // The new group has no magazines. The first edition becomes the lead edition,
                    // and all editions, the lead included, form the archive.
                    mPublicationGroup = PublicationGroup()
                    //It's possible that there is no editions in the response of the single publication
                    if(!result.getEditions().isNullOrEmpty()){
                        //Get the first edition and set it as the main edition
                        mPublicationGroup?.setMMainPublication(result.getEditions()?.get(0))
                    }
                    // The list is stored only when it is an ArrayList. Any other List type leaves
                    // the archive null, and updateArchive then leaves it null.
                    mPublicationGroup?.setMArchive(if (result.getEditions() is ArrayList<ReaderEdition>) result.getEditions() as ArrayList<ReaderEdition> else null)
                    //reset the publications map
                    mPublicationsMap = HashMap()
                    // The same editions are passed as the stored list, so the lead and each
                    // archive entry match themselves by GUID. updateArchive then builds the map
                    // and calls the group listener.
                    updateArchive(result.getEditions())
                }
            }catch(throwable: Throwable){
                reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
            }
        }
    }

    /**
     * Load config for reader in to NS Manager
     */
    open protected fun loadConfig(readyListener: (() -> Unit)?){
        // readyListener runs after config.json is delivered, after it fails, and when the request
        // throws, so start-up continues without a config. If the reader instance or its content
        // manager is null, getConfig is never called and readyListener never runs.
        try{
            //load config after Reader has completed start up
            val contentListener = object : IContentManager.IContentListener<PSConfig> {
                override fun deliverContent(psConfig: PSConfig?) {
                    try{
                        readyListener?.invoke()
                    }catch(throwable: Throwable){
                        reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
                    }
                }
                override fun failed(contentException: ContentException?) {
                    try{
                        contentException?.printStackTrace()
                        readyListener?.invoke()
                    }catch(throwable: Throwable){
                        reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
                    }
                }
            }
            ReaderManagerInstance.getInstance()?.getContentManager()?.getConfig("config.json", contentListener)
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
            readyListener?.invoke()
        }
    }
    
    /**
     * Loads the given edition, or a popup page of it, in the reader.
     */
    open fun loadEdition(activity: Activity, readerEdition: ReaderEdition?, loadCompleted: (() -> Unit)? = null, article: BaseReaderPage? = null){
        // A null edition does nothing and never calls loadCompleted.
        if(readerEdition != null){
            try{
                //Loading the edition.
                val contentOptions: ContentOptions = ContentOptions()
                // Reader content is targeted at the reader_fragment_target view id.
                contentOptions.layoutId = R.id.reader_fragment_target
                // With an article, its page id and page number are passed, so the reader is asked
                // for that page.
                if(article != null) {
                    contentOptions.pageId = article.getPageId()
                    contentOptions.pageNum = article.getPageNum()
                }
                val loadListener = object : ReaderLoadListener {
                    override fun loaded() {
                        try{
                            loadCompleted?.invoke()
                        }catch(throwable: Throwable){
                            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
                        }
                    }
                    // Load failures are only printed; loadCompleted is not called.
                    override fun failed(contentException: ContentException?) {
                        contentException?.printStackTrace()
                    }
                }
                contentOptions.lastModified = readerEdition.getLastModified()
                // The popup fragment class is registered here so the popup branch below can read
                // it back as popupsClass.
                ReaderManagerInstance.getInstance().getClassManager()?.setPopupsClass(PSPopupReader::class.java)
                //Popup link
                if(article?.getPageType() == "popup"){
                    val editionId = article.getEditionGuid()
                    contentOptions.pageType = article.getPageType()
                    contentOptions.activityClass = PSPopupContainerActivity::class.java
                    contentOptions.fragmentClass = ReaderManagerInstance.getInstance().getClassManager().popupsClass
                    contentOptions.wasLoadedFromReader = false
                    ReaderManagerInstance.getInstance().loadReader(activity, editionId, contentOptions, loadListener)
                } else { //Normal edition
                    ReaderManagerInstance.getInstance()?.loadReader(activity, readerEdition, contentOptions, loadListener)
                }
            }catch(throwable: Throwable){
                reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
            }
        }
    }

    /**
     * With isInited true, the reader check is skipped and setup runs at once. With isInited false,
     * an already initialised reader is reused; otherwise the reader is initialised with
     * NewsstandReaderManager and mApiKey. readyListener itself is only run later, from loadConfig.
     */
    open public fun makeReady(isInited: Boolean, readyListener: (() -> Unit)?){
        try{
            useTopCropImages = mApplication.getResources().getBoolean(R.bool.ps_newsstand_topCropImages);
            useFormatDateInLeadEdition = mApplication.getResources().getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition);
            useFormatDateInAdapters = mApplication.getResources().getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters);
            // Ids and an API key already set by the caller are kept; only empty ones are filled
            // from string resources. Both ids can end up set, and downloadPubGroups then prefers
            // the group id.
            if(TextUtils.isEmpty(mPublicationGroupId)) mPublicationGroupId = mApplication.getString(R.string.config_groupsId)
            if(TextUtils.isEmpty(mSinglePublicationId)) mSinglePublicationId = mApplication.getString(R.string.config_singlePublicationId)
                if(TextUtils.isEmpty(mApiKey)) mApiKey = mApplication.getString(R.string.ps_api_key)
            // When pPassed is false, or no class manager is available, nothing is set up and
            // readyListener is never run.
            val listener: (Boolean) -> Unit = { pPassed ->
                if(pPassed) {
                    try{
                        //Register the popup and search classes used by the reader.
                        val classManager = ReaderManagerInstance.getInstance()?.getClassManager()
                        if(classManager != null) {
                            classManager.setSavedPopupsClass(PSPopupContainerActivity::class.java)
                            classManager.setPopupActivityClass(PSPopupContainerActivity::class.java)
                            classManager.setSearchClass(PSSearchActivity::class.java)
                            // The stored SETTINGS_ALLOW_CELLULAR value (false when missing)
                            // becomes the reader's wifi-only flag. The flag read back from the
                            // reader is then written under the same key, so the key exists after
                            // the first run.
                            val settingsSharedPreferences: SharedPreferences = ReaderPreferences.getUserPrefs()
                            ReaderManagerInstance.getInstance().setDownloadOnWifiOnly(settingsSharedPreferences.getBoolean(SETTINGS_ALLOW_CELLULAR, false))
                            settingsSharedPreferences.edit().putBoolean(SETTINGS_ALLOW_CELLULAR, ReaderManagerInstance.getInstance().isDownloadOnWifiOnly).apply()
                            // Action listeners are registered before loadConfig, so they are
                            // active before readyListener runs.
                            setupActionListeners()
                            loadConfig(readyListener)
                        }
                    }catch(exception: Exception){
                        reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(exception) })
                    }
                }
            }
            if(!isInited){
                // An instance that is already initialised is reused rather than initialised again.
                if(ReaderManagerInstance.getInstance() != null && ReaderManagerInstance.getInstance()?.isInitialized() == true){
                    listener(true)
                } else {
                    //initialise reader instance
                    ReaderManagerInstance.init(NewsstandReaderManager(mApplication), mApiKey, listener)
                }
            } else {
                listener(true)
            }
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
    }

    /**
     * Copies the non-empty date and publication name of readerEdition, the group's entry, onto
     * pageCollection, the stored edition, and returns pageCollection. For example, a stored
     * edition with an empty name and a group entry named "Daily" comes back named "Daily". An
     * empty value on the group entry leaves the stored value as it is.
     */
    open fun mergeEditions(pageCollection: ReaderEdition, readerEdition: ReaderEdition): ReaderEdition{
        try{
            //sometimes a blank date or publication name is returned from the API in the group info, therefore make sure that its filled
            if(!TextUtils.isEmpty(readerEdition.getDate())) pageCollection.setDate(readerEdition.getDate())
            if(!TextUtils.isEmpty(readerEdition.getPublicationName())) pageCollection.setPublicationName(readerEdition.getPublicationName())
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
        return pageCollection
    }

    /**
     * Removes only the observer last created by setupActionListeners. Unlike most members, this
     * method is not open.
     */
    public fun onDestroy(){
        ReaderManagerInstance.getInstance()?.getActionManager()?.removeObserver(mActionListener);
    }

    /**
     * Starts PSContainerActivity with the settings title and "settings" as the fragmentToContain
     * extra. A null activity starts nothing.
     */
    open public fun openSettings(activity: Activity?){
        try{
            val settingsIntent: Intent = Intent(activity, PSContainerActivity::class.java)
            settingsIntent.putExtra("activityTitle", activity?.getString(R.string.ps_settings_title))
            settingsIntent.putExtra("fragmentToContain", "settings")
            activity?.startActivity(settingsIntent)
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
    }

    /**
     * The group and map are delivered once per load, so a listener set after a load has finished
     * gets nothing until the next load. The data stays readable in mPublicationGroup and
     * mPublicationsMap.
     */
    open public fun setPublicationGroupsListener(newsstandUpdateListener: ((publicationGroup: PublicationGroup?, publications: HashMap<String, ReaderEdition>?) -> Unit)?){
        mPubGroupsListener = newsstandUpdateListener
    }

    open public fun setUpdatesListener(pageCollectionUpdatedListener: ((updatedPageCollection: PageCollection?) -> Unit)?){
        mUpdatesListener = pageCollectionUpdatedListener
    }

    /**
     * Setup Action listeners to monitor Reader API actions
     */
    open protected fun setupActionListeners(){
        try{
            // Each call creates a new observer and overwrites mActionListener. The observer passes
            // every action to handleReceivedAction and returns its result to the action manager.
            mActionListener = IActionListener { pAction ->  handleReceivedAction(pAction)}
            ReaderManagerInstance.getInstance()?.getActionManager()?.addObserver(mActionListener)
            // The observer is added and then enabled, both with the same instance that onDestroy
            // later removes.
            ReaderManagerInstance.getInstance()?.getActionManager()?.enableObserver(mActionListener)
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
    }

    /**
     * Merge archive from groups with details from single editions by ID + Publication
     */
    open protected fun updateArchive(historyEditions: List<PageCollection>?){
        try{
            // A null list skips merging, but the map is still rebuilt and the group listener still
            // called.
            if(historyEditions != null) {
                //update archive with latest info
                val archiveWithDetails: ArrayList<ReaderEdition> = ArrayList<ReaderEdition>()
                var matched = false
                // The lead edition is replaced by the first stored edition with the same GUID
                // (ignoring case). mergeEditions keeps the group's date and name on it.
                mPublicationGroup?.getMMainPublication()?.let { variable ->
                    for(pageCollection in historyEditions) {
                        if(pageCollection is ReaderEdition && pageCollection.getEditionGuid().equals(variable.getEditionGuid(), true)) {
                            //Replace the main publication with the stored edition, keeping the group's date and publication name
                            mPublicationGroup?.setMMainPublication(mergeEditions(pageCollection, variable))
                            break
                        }
                    }
                }
                mPublicationGroup?.getMArchive()?.let { variable ->
                    for (i in variable) {
                        //if that edition is stored, use the stored details
                        matched = false;
                        // Every stored edition with a matching GUID is added, so duplicate GUIDs
                        // in historyEditions add that entry more than once. An entry with no match
                        // is kept as it was. For example, archive [A, B] with stored [b] gives [A,
                        // merged b].
                        for(pageCollection in historyEditions) {
                            if(pageCollection is ReaderEdition && i.getEditionGuid().equals(pageCollection.getEditionGuid(), true)) {
                                archiveWithDetails.add(mergeEditions(pageCollection, i))
                                matched = true;
                            }
                        }
                        if(!matched) archiveWithDetails.add(i);
                    }
                    archiveWithDetails.trimToSize()
                }
                // An empty result keeps the existing archive, so a null or empty archive is never
                // replaced here.
                if(archiveWithDetails.size > 0) mPublicationGroup?.setMArchive(archiveWithDetails)
            }
            // Runs whether or not historyEditions was null, so unless an exception is thrown,
            // updateArchive ends by building the map and calling the group listener.
            generatePublicationsMap()
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
    }

    /**
     * Merge the latest details of an edition into the lead, archive or magazines entry and notify the updates listener.
     */
    open protected fun updateDownloads(edition: PageCollection?){
        try{
            var latestEdition: PageCollection? = edition
            // Only ReaderEdition inputs are merged. Anything else, null included, reaches the
            // updates listener as received.
            if(edition is ReaderEdition)  {
                var matchPosition: Int = -1
                // Editions of the lead edition's publication are matched against the lead edition,
                // then the archive. Editions of any other publication are matched against the
                // magazines only. An edition of the lead publication found in neither place is
                // passed on unmerged.
                if(mPublicationGroup != null && mPublicationGroup?.getMMainPublication()?.getPublicationId()?.equals(edition.getPublicationId(), true) == true) {
                    if(edition.getEditionGuid().equals(mPublicationGroup?.getMMainPublication()?.getEditionGuid(), true)) {
                        if(mPublicationGroup?.getMMainPublication() != null) {
                            mPublicationGroup?.getMMainPublication()?.let { mainPublication ->
                                val publicationName = mainPublication.getPublicationName()
                                val date = mainPublication.getDate()
                                // mergeWith copies in the new details. The saved name and date are
                                // then restored, so the group's display values survive the update.
                                mainPublication.mergeWith(edition)
                                mainPublication.setPublicationName(publicationName)
                                mainPublication.setDate(date)
                                mPublicationGroup?.setMMainPublication(mainPublication)
                                latestEdition = mainPublication
                            }
                        }
                    } else {
                        // Linear search by GUID, ignoring case; the first match wins.
                        for(i in 0 until (mPublicationGroup?.getMArchive()?.size ?: 0)) {
                            if(mPublicationGroup?.getMArchive()?.get(i)?.getEditionGuid().equals(edition.getEditionGuid(), true)) {
                                matchPosition = i
                                break;
                            }
                        }
                        if(matchPosition != -1 && mPublicationGroup?.getMArchive() != null) {
                            val edition1 = mPublicationGroup?.getMArchive()?.get(matchPosition)
                            if(edition1 != null) {
                                val publicationName = edition1.getPublicationName()
                                val date = edition1.getDate()
                                edition1.mergeWith(edition)
                                edition1.setPublicationName(publicationName)
                                edition1.setDate(date)
                                mPublicationGroup?.getMArchive()?.set(matchPosition, edition1)
                                latestEdition = edition1
                            }
                        }
                    }
                } else {
                    mPublicationGroup?.getMMagazines()?.let{ variable ->
                        for(i in variable.indices) {
                            // Same first-match, case-insensitive GUID search, over the magazines.
                            if(variable[i].getEditionGuid().equals(edition.getEditionGuid(), true)) {
                                matchPosition = i
                                break;
                            }
                        }
                    }
                    if(matchPosition != -1) {
                        val edition1 = mPublicationGroup?.getMMagazines()?.get(matchPosition)
                        if(edition1 != null) {
                            val publicationName = edition1.getPublicationName()
                            val date = edition1.getDate()
                            edition1.mergeWith(edition)
                            edition1.setPublicationName(publicationName)
                            edition1.setDate(date)
                            mPublicationGroup?.getMMagazines()?.set(matchPosition, edition1)
                            latestEdition = edition1
                        }
                    }
                }
            }
            // Called for every edition that reaches this method: the merged entry when one
            // matched, and the incoming edition otherwise.
            mUpdatesListener?.invoke(latestEdition)
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
    }

    /**
     * Merges the group's magazines with their stored details, then requests the stored details
     * of the archive and lead editions.
     */
    open protected fun updatePublicationGroups(cachedMagazines: List<PageCollection?>?){
        try{
            var idsForRefresh: MutableList<String>? = null
            // Without stored magazines, the magazines stay as downloaded, but the archive and lead
            // lookup below still runs.
            if(!cachedMagazines.isNullOrEmpty()){
                //Update latest editions
                val editions: ArrayList<ReaderEdition> = ArrayList<ReaderEdition>()
                mPublicationGroup?.getMMagazines()?.let{ variable ->
                    for(i in variable) {
                        var matched = false;
                        for(cachedMagazine in cachedMagazines) {
                            // A matching stored copy is merged with the group's entry and added to
                            // the list. It is then passed to updateEdition carrying the merged
                            // date and name.
                            if(cachedMagazine is ReaderEdition && i.getEditionGuid().equals(cachedMagazine.getEditionGuid(), true)) {
                                editions.add(mergeEditions(cachedMagazine, i));
                                matched = true
                                ReaderManagerInstance.getInstance()?.getContentManager()?.updateEdition(cachedMagazine, null)
                            }
                        }
                        if(!matched) editions.add(i)
                    }
                    editions.trimToSize()
                }

                // An empty result keeps the existing magazines list.
                if(editions.size > 0) {
                    mPublicationGroup?.setMMagazines(editions)
                }
            }
            //Compile list of archive and lead edition GUIDs
            idsForRefresh = mPublicationGroup?.getMArchive()?.map { edition -> edition.getEditionGuid() }?.toMutableList() ?: mutableListOf()
            // The lead edition's GUID is appended after the archive GUIDs. With no archive and no
            // lead, the list is empty and the map is built right away.
            mPublicationGroup?.getMMainPublication()?.getEditionGuid()?.let { editionGuid ->
                idsForRefresh?.add(editionGuid)
            }
            //Request details from DB on compiled list from above
            if(!idsForRefresh.isNullOrEmpty()) {
                // On success, updateArchive merges these stored details and builds the map. On
                // failure, the map is built from the magazines merged above, and the archive and
                // lead edition stay unmerged.
                ReaderManagerInstance.getInstance()?.getContentManager()?.getEditionListFromDb(idsForRefresh, object : IContentManager.IContentListListener<List<PageCollection>> {
                    override fun deliverContent(listResponse: List<PageCollection>?) {
                        try{
                            updateArchive(listResponse)
                        }catch(throwable: Throwable){
                            reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                        }
                    }

                    override fun failed(contentException: ContentException?) {
                        try{
                            contentException?.printStackTrace()
                            generatePublicationsMap()
                        }catch(throwable: Throwable){
                            reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(throwable) })
                        }
                    }
                })
            } else generatePublicationsMap()
        }catch(throwable: Throwable){
            reportError(ContentException(Reason.EXCEPTION, TAG, throwable))
        }
    }
}
