/*
 * Keeps the state for published editions and moves data between the edition list download manager,
 * the reader's content, parser and action managers, files in app storage and WorkManager. Edition
 * lists are cached per application guid and refetched only after time windows pass. Single
 * editions download in two stages, and each event goes to listeners registered per published guid.
 * When the second stage ends, edition.json is parsed into a TemplateEdition, stored in the db and
 * marked complete. The maps are keyed differently: listeners by published guid, downloaded
 * editions by edition guid, lists and refresh timestamps by application guid.
 */
package com.sollario.timessdk.sdk.published

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.parser.published.PublishedEditionParser
import com.sollario.timessdk.sdk.published.worker.PublishedEditionBackgroundDownloadWorker
import com.sollario.timessdk.sdk.published.worker.PublishedEditionListRefreshWorker
import com.sollario.timessdk.sdk.published.worker.ScheduledDownloadWorker
import com.sollario.timessdk.util.DecompressibleInputStream
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener
import com.sollario.timessdk.util.PublishedEditionsContentListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.FileManipUtils
import com.sollario.utilities.Listeners.CompleteFailedListener
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * The two constructor dependencies are used throughout: mReaderManager supplies the context,
 * content, parser, path, config and edition managers, and mPublishedEditionsDownloadManager
 * performs the network work for lists and edition files. Every member is open, so a subclass can
 * swap any step or map.
 */
open class PublishedEditionsManager(open val mReaderManager: IReaderManager, protected open val mPublishedEditionsDownloadManager: IPublishedEditionsDownloadManager)
    : IPublishedEditionsManager {

    /**
     * Taken from the runtime class, so a subclass reports errors under its own simple name. It is
     * the tag passed into almost every ContentException built here.
     */
    open var mTag: String? = this::class.simpleName
    /**
     * Set by each downloadPublishedEditions call. refreshEditionList passes it back, so it stays
     * null until one list download has been requested.
     */
    protected open var mUrl: String? = null
    /**
     * downloadPublishedEditions overwrites it on every call, while refreshEditionList fills it
     * only when it is still null.
     */
    protected open var mAccountGuid: String? = null
    /**
     * Copied into each new PublishedEditionLoader in loadPublishedEditionContents. Changing it
     * later does not affect a loader that is already running.
     */
    protected open var mDownloadOnWifiOnly = false
    /**
     * Maps edition guid to a downloaded PageCollection. deleteEverything sets it to null,
     * updateDownloadedEditions swaps in a newly built map, and every reader uses safe calls, so
     * null behaves as "nothing downloaded".
     */
    open var mDownloadedEditions: HashMap<String, PageCollection>? = HashMap<String, PageCollection>()
    /**
     * Maps application guid to its last fetched list. Insertion order decides which application
     * wins in the keyless searches of getPublishedEditions and refreshEditionList. Only non-null
     * application guids are ever put here.
     */
    open var mPublishedEditions: MutableMap<String, PublishedEditionsModel> = LinkedHashMap()
    /**
     * Written in firstStageComplete under PublishedEdition.getId() and read back under the same id
     * in secondStageComplete. If the id is null, nothing is stored and the second stage gets a
     * null content model.
     */
    open val mPublishedEditionContentModels: MutableMap<String, PublishedEditionContentModel> = LinkedHashMap()
    /**
     * While true, refreshEditionList does nothing and returns false. The list, db and error paths
     * below all reset it to false.
     */
    protected open var mRefreshInProgress: Boolean= false

    /**
     * Minimum age, in ms, that a list's last refresh must exceed before refreshEditionList
     * refreshes without being forced. 300,000 ms is 5 minutes.
     */
    protected open var mMaximumTimeAllowedBetweenRefresh: Long = 300000 //5min default

    /**
     * Window in ms after a refresh during which downloadPublishedEditions serves the cached list
     * and makes no request. 3,600,000 ms is 1 hour.
     */
    protected open var mTimeDelayBetweenPublicationRefreshes: Long = 3600000 //1 Hour default
    open var mLoadSemaphore: MutableMap<String,Semaphore> = LinkedHashMap()
    
    //Maps publishedGUIDs against listeners to relay download progress callbacks on
    protected open var mDownloadersMap =  HashMap<String,IPublishedEditionListener>()
    /**
     * Maps published guid to progress listeners. downloadPublishedEdition adds to it without
     * duplicates, and stopListeningForEditionDownload removes from it. The relay looks lists up
     * when each event fires, so late listeners still get later events.
     */
    protected open var mDownloadListenersMap =  HashMap<String,ArrayList<IPublishedEditionListener>>()
    /**
     * Maps published guid to listeners that receive the parsed TemplateEdition, or null, once
     * secondStageComplete has run createPublishedEdition.
     */
    protected open var mFirstStageCompletionListenersMap =  HashMap<String,ArrayList<ITemplateEditionListener>>()

    //A list of last refreshed timeStamps, to determine when its wait to refresh list again
    protected open var mLastRefreshedTimeStamps= HashMap<String, Long>()

    companion object{
        const val EDITION_PUBLISHED_TOPIC = "edition-published"
    }
    
    /**
     * Bumps existing Published Download
     */
    override fun bumpExistingDownload(edition: PublishedEdition?) {
        // Throwables from this path are only reported, never rethrown.
        try {
            if(edition != null) {
                val pubManger = getDownloadsManager()
                pubManger?.let {
                    // Acts only while something is downloading. If the running download has the
                    // requested published guid, it keeps running instead of restarting.
                    if (it.isDownloadInProgress()) {
                        val downloadEdition = it.getCurrentDownload()
                        if (downloadEdition != null) {
                            val downloadPubGuid = downloadEdition.getPublishedGUID()
                            // The comparison ignores case. A running download with a null
                            // published guid is never cancelled.
                            if (downloadPubGuid != null && !downloadPubGuid.equals( edition.getPublishedGUID(), true)) {
                                //Stop downloading current download!
                                it.cancelDownload(downloadEdition, true)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e))
        }
    }

    /**
     * Create Published Edition (After it has been downloaded)
     */
    override fun createPublishedEdition( publishedEdition: PublishedEdition?,  publishedEditionContentModel: PublishedEditionContentModel?, completion: ITemplateEditionListener?): Boolean
    {
        // Returns true as soon as a feed request has been issued. The parsed edition comes later
        // through completion. On the false path (no url, or an exception before the request),
        // completion is never called.
        try {
            // The url comes from the edition link. If that is null, it comes from the first
            // content model entry whose hash is exactly "edition.json". With no link and no such
            // entry, url stays null and the method returns false. The let runs on the manager
            // itself and just evaluates the fallback.
            var url = publishedEdition?.getEditionLink() ?: let{
                return@let publishedEdition?.getContentModel()?.firstOrNull {
                    it.getHash().equals("edition.json")
                }?.getUrl()
            }
            if (url != null)
            {
                // If the content manager is null, the safe call skips the request, yet the method
                // still returns true and completion never fires.
                mReaderManager.getContentManager()?.getFeed(url, object : IContentManager.IContentListener<Feed>
                {
                    /**
                     * Parse template Edition
                     */
                    override fun deliverContent(feed: Feed?)
                    {
                        try {
                            // An empty feed or a parse result that isn't a TemplateEdition ends
                            // with completion told null, as a failed request is.
                            if (feed != null && !TextUtils.isEmpty(feed.getContent()))
                            {
                                // Each call builds a new parser from the configured edition rules
                                // and gives it the content model from the first stage, which may
                                // be null.
                                var parser = PublishedEditionParser(mReaderManager.getConfigManager().getConfig().getEditionRules())
                                parser.setContentModel(publishedEditionContentModel)

                                //Setup extras for parser
                                parser.setExtras(Bundle().apply {
                                    // These extras go to the parser through a Bundle. content_dir
                                    // is the same persistent directory, built from the
                                    // publication, edition and published guids, that
                                    // markPublishedEditionAsComplete later uses as requestedPath.
                                    putString("url", feed.getUrl())
                                    putString("pub_guid", publishedEdition?.getPublicationGUID())
                                    putString("content_dir", mReaderManager.getPathManager().getPersistentDirFor(publishedEdition?.getPublicationGUID() ,publishedEdition?.getEditionGUID() ,publishedEdition?.getPublishedGUID()))
                                    putString("name", publishedEdition?.getName())
                                })

                                //Set the published edition parser as the template edition parser
                                mReaderManager.getParserManager().setTemplateEditionParser(parser);

                                //Parse template edition file
                                val obj = mReaderManager.getParserManager().parse<Any?>(parser,feed.getContent(), null)
                                // Only a TemplateEdition result gets saved and inserted. Any other
                                // type falls through to the null completion below.
                                if (obj is TemplateEdition)
                                {
                                    //Save published edition to disk
                                    if(publishedEdition != null) {
                                        // The save key joins the edition guid and the epoch
                                        // publish date as text. For example, guid "E1" and date
                                        // 500 give "E1500". The file is written before the db
                                        // insert, so it stays even if the insert fails.
                                        savePublishedEdition(publishedEdition, "" + obj.getEditionGuid() + obj.getEpochPubDate());
                                    }

                                    //Relays the db insert result to the completion listener
                                    var dbListener = object: IContentManager.IContentListener<PageCollection>
                                    {
                                        // The listener gets the parsed edition, not the
                                        // PageCollection that the insert delivers.
                                        override fun deliverContent(content: PageCollection?) {
                                            completion?.obtainedTemplateEdition(obj)
                                        }

                                        // If the db insert fails, the error is reported and the
                                        // listener gets null, just as for a parse failure.
                                        override fun failed(ex: ContentException?) {
                                            ReaderManager.reportError(ex)
                                            completion?.obtainedTemplateEdition(null)
                                        }
                                    }

                                    //Insert edition contents into db
                                    (mReaderManager.getContentManager() as PSContentManager).insertEditionIfNeeded(obj, obj.getPages(), "template", dbListener)
                                    // This return matters. Without it, control would also reach
                                    // the null completion below and the listener would be called
                                    // twice.
                                    return
                                }
                            }
                            // Reached for a null or empty feed, or for a parse result that is not
                            // a TemplateEdition.
                            completion?.obtainedTemplateEdition(null)
                        }catch (e: Throwable) { e.printStackTrace(); ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, e)); completion?.obtainedTemplateEdition(null) }
                    }

                    /**
                     * Report error
                     */
                    override fun failed(ex: ContentException?)
                    {
                        // A failed feed request is reported through ReaderManager and ends in the
                        // same null completion as a parse failure.
                        ReaderManager.reportError(ex)
                        //Pass through the comp listener's failed call
                        completion?.obtainedTemplateEdition(null)
                    }
                })
                // True means only that the request was issued.
                return true
            }
        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e))}
        // Reached when no url was found or the setup threw before the request was made.
        return false
    }

    /**
     * Delete Edition Contents from disk and db
     */
    override fun deleteEdition(context: Context?, downloadedEdition: PageCollection, listener: CompleteFailedListener?)
    {
        try {
            // If getEditionManager returns null, nothing is removed and the listener is never
            // called.
            mReaderManager.getEditionManager()?.remove(downloadedEdition.id, object : IContentManager.IContentListener<PageCollection>
            {
                // On success, values.remove drops the first cache entry whose value equals this
                // collection, then completes the listener.
                override fun deliverContent(content: PageCollection?)
                {
                    //Drop the edition from the downloaded editions lookup
                    mDownloadedEditions?.values?.remove(downloadedEdition)
                    listener?.complete()
                }

                // On failure, mDownloadedEditions is left as it was.
                override fun failed(ex: ContentException?)
                {
                    ReaderManager.reportError(ex)
                    listener?.failed()
                }
            })
        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e)); listener?.failed() }
    }

    /**
     * Delete Edition Contents from disk and db
     */
    override fun deleteEdition(context: Context?, editionGuid: String?, listener: CompleteFailedListener?)
    {
        try {
            // The edition is found only through mDownloadedEditions. If there is no entry, or the
            // map is null, the method does nothing and the listener is never notified.
            val downloadedEdition = mDownloadedEditions?.get(editionGuid)
            if (downloadedEdition != null)
            {
                // A TemplateEdition is first reloaded from the db with page type "template", so
                // the delete runs on a collection with all its pages and not on the cached copy.
                if (downloadedEdition is TemplateEdition)
                {

                    //Retrieve edition from db fully
                    mReaderManager.getContentManager()?.getEdition(downloadedEdition.getEditionGuid(), "template", object : IContentManager.IContentListener<PageCollection>
                    {
                        /** Failed to obtain edition contents from db (Use passed in edition) */
                        override fun failed(ex: ContentException?)
                        {
                            // If the db read fails, the cached collection is deleted instead.
                            deleteEdition(context, downloadedEdition, listener)
                        }

                        /** Edition contents obtained, perform edition delete against it (to ensure all page contents obtained) */
                        override fun deliverContent(pageCollection: PageCollection?)
                        {
                            // A null delivery ends here with no delete and no callback to the
                            // listener.
                            if (pageCollection != null)
                                deleteEdition(context, pageCollection, listener)
                        }
                    })
                }
                else
                {
                    // Downloaded editions that are not TemplateEditions are deleted as they are.
                    deleteEdition(context, downloadedEdition, listener)
                }
            }
        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e)); listener?.failed() }
    }

    /**
     * Clears all cached published edition state.
     */
    override fun deleteEverything(context: AppCompatActivity, listener: CompleteFailedListener?) {
        // Only in-memory state is reset: no files or db rows are touched. Download listener lists
        // and the downloader map stay as they are.
        try {
            mRefreshInProgress = false
            mPublishedEditions.clear()
            mPublishedEditionContentModels.clear()
            mLastRefreshedTimeStamps.clear()
            // Set to null, not emptied. getDownloadedEditions then returns null until
            // updateDownloadedEditions builds a new map.
            mDownloadedEditions = null
            if(listener != null)
                // Listeners are called synchronously, since every step above is local.
                listener.complete()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e))
            if(listener != null)
                listener.failed()
        }
    }

    /**
     * Delete Published Edition (Cancels download + removes all downloaded files)
     */
    override fun deletePublishedEdition( editionKey: String, publishedEdition: PublishedEdition?)
    {
        // Nothing here touches the db. Only the cache entry, the downloader, any running download
        // and the saved object file are affected.
        try {
            if(publishedEdition != null) {
                //Remove from downloadedEditions hash
                mDownloadedEditions?.remove(publishedEdition.getEditionGUID())

                // Dropping the relay means the next downloadPublishedEdition for this published
                // guid builds a new one. The listeners registered in mDownloadListenersMap stay.
                mDownloadersMap.remove(publishedEdition.getPublishedGUID())

                //Cancel any ongoing downloads of this pub edition
                mPublishedEditionsDownloadManager.cancelDownload(publishedEdition, false, true)
            }

            //Delete saved published edition object
            FileManipUtils.deleteFile(mReaderManager.getApplicationContext(), editionKey)

        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e)) }
    }

    /**
     * Perform a background fetch of content if applicable.
     */
    override fun doBackgroundDownload(context: Context, editionGuid: String?)
    {
        // Runs two chained WorkManager jobs, a list refresh followed by the download. Exceptions
        // are caught but Errors are not, unlike most other methods here.
        try {
            var publishedGuid: String? = null
            // The published guid is resolved from cached lists through the single-argument
            // findPublishedEdition. With a null edition guid, both guids go into the input data as
            // null.
            if (editionGuid != null)
            {
                //Find associated publishedGuid
                var edition = findPublishedEdition(editionGuid)
                publishedGuid = edition?.getPublishedGUID()
            }

            //Inputs
            var data: Data.Builder = Data.Builder()
            // Both workers get the same input data. The account and application guids come from
            // string resources, not from mAccountGuid or the cached lists.
            data.putString("editionguid", editionGuid)
            data.putString("publishedGuid", publishedGuid)
            data.putString("accountGuid", context.getString(R.string.accountGuid))
            data.putString("applicationGuid", context.getString(R.string.applicationGuid))

            //Network requirements
            var instance: WorkManager? =  WorkManager.getInstance(mReaderManager.getApplicationContext())
            // Both requests wait for a connected network of any type. Wifi-only is not applied
            // here.
            var constraints: Constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            //Refresh edition list first
            instance?.cancelAllWorkByTag("bgDownload")
            // All work tagged "bgDownload" is cancelled just before this, so a new call replaces
            // any earlier chain instead of adding a second one.
            var listDownload = OneTimeWorkRequest.Builder(PublishedEditionListRefreshWorker::class.java)
                    .setInputData(data.build())
                    .addTag("bgDownload")
                    .setConstraints(constraints).build()

            //Add DL task
            var bgDownload = OneTimeWorkRequest.Builder(PublishedEditionBackgroundDownloadWorker::class.java)
                    .setInputData(data.build())
                    .addTag("bgDownload")
                    .setConstraints(constraints).build()
            // With beginWith and then, the download runs only after the list refresh succeeds. If
            // the refresh fails, WorkManager also fails the dependent download.
            instance?.beginWith(listDownload)?.then(bgDownload)?.enqueue()

        }catch (e: Exception) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, e)) }
    }

    /**
     * Downloads a Published Edition (downloadedFileList against provided listener)
     */
    override fun downloadPublishedEdition(publishedEdition: PublishedEdition,  publishedEditionListener: IPublishedEditionListener?,  completion: ITemplateEditionListener?, isFromReader: Boolean): Boolean
    {
        // Each call registers its listeners, makes sure one relay exists per published guid, and
        // passes the relay to the download manager. The return value is the download manager's
        // result, or false when that call is never made.
        try
        {
            var publishedGuid = publishedEdition.getPublishedGUID()
            // A null or empty published guid returns false without notifying anyone.
            if (publishedGuid != null && publishedGuid.length > 0)
            {
                //Add completion listener
                if(publishedEditionListener != null) {
                    // A listener list is created per published guid on first use. Adding a
                    // listener that is already in the list has no effect.
                    if (!mDownloadListenersMap.containsKey(publishedGuid)) {
                        mDownloadListenersMap.put(publishedGuid, ArrayList<IPublishedEditionListener>())
                    }
                    //Attempt to add to current listeners (ensure not duplicate)
                    var listeners = mDownloadListenersMap.get(publishedGuid)
                    if (listeners != null && !listeners.contains(publishedEditionListener)) {
                        listeners.add(publishedEditionListener)
                        listeners.trimToSize()
                    }
                }

                //Add template page completion listeners
                if(completion != null) {
                    //Check list exists
                    if (!mFirstStageCompletionListenersMap.containsKey(publishedGuid)) {
                        // Completion listeners are stored the same way and keyed by published
                        // guid, so repeated calls for the same edition don't duplicate callbacks.
                        mFirstStageCompletionListenersMap.put(publishedGuid, ArrayList<ITemplateEditionListener>())
                    }
                    //Attempt to add to current listeners (ensure not duplicate)
                    var completionListeners = mFirstStageCompletionListenersMap.get(publishedGuid)
                    if (completionListeners != null && !completionListeners.contains(completion)) {
                        completionListeners.add(completion)
                        completionListeners.trimToSize()
                    }
                }

                //Report download progress to all listeners registered for this published edition
                var downloader = mDownloadersMap.get(publishedGuid)
                // One relay per published guid is reused across calls. Later calls only add
                // listeners, and every event goes through this relay to whatever listeners are
                // registered when it fires.
                if (downloader == null) {
                    downloader = object : IPublishedEditionListener {
                        // When the file list arrives, it goes to listeners first, then a
                        // DOWNLOAD_EDITION_STARTED action is sent. A failure while building or
                        // sending the action is reported and does not reach the listeners.
                        override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                            //Notify downloaded fileList listener
                            val list = findPublishedEditionDownloadListener(publishedEdition.getPublishedGUID())
                            if (list != null) for (listener in list) listener.downloadedFileList(fileList)
                            //Notify started download action!
                            try {
                                //Report download started action
                                var action = Action(Action.ActionName.DOWNLOAD_EDITION_STARTED, PublishedEditionsManager::class.simpleName)
                                action.addParam(Action.ActionParam.STATE, PSConfigItemState.ITEM_STATE.ACTIVE)
                                action.addParam(Action.ActionParam.EDITION_GUID, publishedEdition.getEditionGuid())
                                action.addParam(Action.ActionParam.EDITION_NAME, publishedEdition.getName())
                                // The date goes through SdkManagerInstance. If no instance exists,
                                // the DATE param is null.
                                action.addParam(Action.ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(publishedEdition.getDate()))
                                action.addParam(Action.ActionParam.APPLICATION_GUID, publishedEdition.getApplicationGuid())
                                action.addParam(Action.ActionParam.PUBLICATION_GUID, publishedEdition.getPubGuid())
                                action.addParam(Action.ActionParam.PUBLISHED_DATE, publishedEdition.getDatePublished())
                                // The publication name is looked up from the publication guid
                                // through the reader manager.
                                action.addParam(Action.ActionParam.PUBLICATION_NAME, mReaderManager.getPublicationNameFromGuid(publishedEdition.getPublicationGUID()))
                                mReaderManager.getActionManager()?.notify(action)
                            }catch (e: Throwable){
                                ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e))
                            }
                        }

                        // Download failures go to every listener registered for the edition. The
                        // relay itself keeps no state about the failure.
                        override fun failed(ex: ContentException?) {
                            val list = findPublishedEditionDownloadListener(publishedEdition.getPublishedGUID())
                            if (list != null) for (listener in list) listener.failed(ex)
                        }

                        // A null content model is ignored: it is not stored and no listener hears
                        // of it.
                        override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                            if (publishedEditionContentModel != null)
                            {
                                try {
                                    //Keep private reference to content model for stage 2
                                    var publishedEditionId = publishedEdition.getId()
                                    if (publishedEditionId != null) {
                                        // The model is stored so that secondStageComplete, which
                                        // gets no model, can read it back under the same id.
                                        mPublishedEditionContentModels.put(publishedEditionId, publishedEditionContentModel)
                                    }

                                    //Check listeners
                                    try {
                                        //Attempt to complete first stage listener (eg render first page as soon as its downloaded)
                                         var stageCompleteListenerList = findPublishedEditionDownloadListener(publishedEdition.getPublishedGUID())
                                        // A listener that throws is caught by the inner block, so
                                        // it does not turn into a stage-one failure for the other
                                        // listeners.
                                        if (stageCompleteListenerList != null) for (stageCompleteListener in stageCompleteListenerList) stageCompleteListener.firstStageComplete(publishedEditionContentModel)
                                    } catch (e: Throwable) {
                                        ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e))
                                    }
                                }catch (e: Throwable) {
                                    // Only failures in storing the model end up here. Every
                                    // listener is then told the download failed.
                                    ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e))

                                    //Stage one has failed. Notify failure
                                    var list = findPublishedEditionDownloadListener(publishedEdition.getPublishedGUID())
                                    if (list != null)
                                    {
                                        for (listener in list)
                                            listener.failed(ContentException(Reason.EXCEPTION, mTag, e))
                                    }
                                }
                            }
                        }

                        // Progress values are passed on unchanged to every registered listener.
                        override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
                            //Notify progress update to all listeners interested in tracking certain content progress
                            val list = findPublishedEditionDownloadListener(publishedEdition.getPublishedGUID())
                            if (list != null) for (listener in list) listener.progressUpdate(editionGuid, stageProgress, stageTotal, current, total)
                        }

                        // Parses and stores the edition, then gives the TemplateEdition, or null,
                        // to the completion listeners. markPublishedEditionAsComplete runs even
                        // when parsing gave null. If createPublishedEdition returns false because
                        // it found no url, this callback never fires and the edition is never
                        // marked complete.
                        override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                            //Retrieve private reference to content model for stage 2
                            var contentModel = mPublishedEditionContentModels.get(publishedEdition.getId())

                            //Create edition in pub manager for page/parsing contents
                            createPublishedEdition(publishedEdition, contentModel, object : ITemplateEditionListener {
                                override fun obtainedTemplateEdition(templateEdition: TemplateEdition?) {
                                    //Notify first stage completion listeners, then mark the edition as complete
                                    val list = findFirstStageDownloadListener(publishedEdition.getPublishedGUID())
                                    if (list != null) for (listener in list) listener.obtainedTemplateEdition(templateEdition)
                                    markPublishedEditionAsComplete(publishedEdition, downloaderType)
                                }
                            })
                        }
                    }
                }

                //Add manager interface listener to report download progress
                mDownloadersMap.put(publishedGuid, downloader)

                //Handle download of mobile app content if applicable
                if (publishedEdition.getEditionGUID() != null)
                    // Listeners and the relay are already registered before this check. With a
                    // null edition guid, no download starts and the method returns false.
                    return mPublishedEditionsDownloadManager.downloadPublishedEdition(publishedEdition, downloader, isFromReader)
            }
        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e)); publishedEditionListener?.failed(ContentException(Reason.EXCEPTION, mTag, e) ) }
        return false
    }

    /**
     * Serves the cached list right away when one exists, and makes a request only if none exists
     * or the cache is stale. A stale cache therefore reaches the listener twice, cached and then
     * refreshed. Returns true when served or requested.
     */
    override fun downloadPublishedEditions(url: String?, accountGuid: String?, applicationGuid: String?, options: ContentOptions?, listener: PublishedEditionsListener?): Boolean {
        try
        {
            //Check time for existing edition list refresh to ensure too much refreshing isn't taking place:
            var currentTimeStamp = System.currentTimeMillis()

            //If editions exist already, return them
            if (mPublishedEditions.containsKey(applicationGuid)) {
                //Report existing editions
                listener?.publishedEditionsObtained(mPublishedEditions.get(applicationGuid))

                //If recently refreshed, dont refresh again.
                if (applicationGuid != null) {
                    // A cached list counts as fresh for mTimeDelayBetweenPublicationRefreshes
                    // after its last refresh; a missing timestamp counts as stale.
                    // Example: refreshed at 10:00 and asked again at 10:30 gives 1,800,000 <
                    // 3,600,000, so the cached model is reported, cleanUp runs and no request is
                    // made. Once stale, the listener gets the cached model first and the refreshed
                    // one later.
                    if (currentTimeStamp < (mLastRefreshedTimeStamps.get(applicationGuid) ?: 0L) + mTimeDelayBetweenPublicationRefreshes) {
                        // The fresh-cache path still runs the download manager's cleanUp for this
                        // application before returning.
                        mPublishedEditionsDownloadManager.cleanUp(applicationGuid)
                        return true
                    }
                }
            }

            //Store access params
            mUrl = url
            // Both are kept so that refreshEditionList can repeat the request without its caller
            // supplying a url.
            mAccountGuid = accountGuid

            //Set download listener before invocation
            mPublishedEditionsDownloadManager.setPublishedEditionsListener(applicationGuid, object : PublishedEditionsListener
            {
                // On failure, the refresh flag is reset, the caller is told, and cleanUp runs.
                override fun failed(ex: ContentException?) {
                    mRefreshInProgress = false
                    listener?.failed(ex)
                    mPublishedEditionsDownloadManager.cleanUp(applicationGuid)
                }

                // Stores the model when it is non-null and stamps the time in every case, so an
                // empty or null result still counts as a refresh for both time windows.
                override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                    try {
                        mRefreshInProgress = false

                        // With a null application guid, nothing is cached, the caller's listener
                        // is never called and cleanUp does not run.
                        if (applicationGuid != null) {
                            if(publishedEditionsModel != null)
                                mPublishedEditions.put(applicationGuid, publishedEditionsModel)
                            mLastRefreshedTimeStamps.put(applicationGuid, System.currentTimeMillis())

                            //Relays results to the caller's listener
                            val internalListener = object : PublishedEditionsListener
                            {
                                override fun failed(ex: ContentException?) {
                                    listener?.failed(ex)
                                }

                                override fun publishedEditionsObtained(model: PublishedEditionsModel?) {
                                    listener?.publishedEditionsObtained(model)
                                }
                            }

                            // When shouldSaveRecord is set and the list has entries, the
                            // downloaded-edition map is rebuilt from the db first. The caller then
                            // gets mPublishedEditions for this application, not the db list. An
                            // empty or null list goes straight to the caller.
                            if (options != null && options.shouldSaveRecord) {
                                if (publishedEditionsModel != null && !publishedEditionsModel.isEmpty())
                                    updateDownloadedEditions(applicationGuid, internalListener)
                                else
                                    listener?.publishedEditionsObtained(publishedEditionsModel)
                            } else {
                                internalListener.publishedEditionsObtained(publishedEditionsModel)
                            }

                            // cleanUp runs once the result has been handed on, or once the db
                            // rebuild has been started.
                            mPublishedEditionsDownloadManager.cleanUp(applicationGuid)
                        }
                    }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e)) }
                }
            })

            //Perform edition list refresh
            mPublishedEditionsDownloadManager.downloadPublishedEditions(url, accountGuid, applicationGuid)
            // True means a request was issued. The list arrives through the listener set above.
            return true
        }catch (e: Throwable) { mRefreshInProgress = false; ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e)); listener?.failed(ContentException(Reason.EXCEPTION, mTag, e) ) }
        return false
    }

    /**
     * @param publishedGUID
     * @return
     */
    protected open fun findFirstStageDownloadListener(publishedGUID: String?): ArrayList<ITemplateEditionListener>? {
        // Returns the live list stored in the map, not a copy, so callers iterate the same list
        // that later registrations change.
        try {
            if (mFirstStageCompletionListenersMap.containsKey(publishedGUID)) {
                return mFirstStageCompletionListenersMap.get(publishedGUID)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e) )
        }
        return null
    }

    /**
     * Finds a published edition by its edition GUID
     * @param targetGuid
     * @param editions
     * @return
     */
    override fun findPublishedEdition(targetGuid: String, editions: PublishedEditionsModel?): PublishedEdition? {
        // Goes through each model in order and returns the first edition whose guid matches
        // targetGuid exactly, case-sensitive. Entries with a null guid never match, because the
        // target is non-null.
        if (editions != null) for (edition in editions)
        {
            var editionGuid = edition?.getEditions()?.firstOrNull{ e -> e?.getEditionGUID().equals(targetGuid)}
            if (editionGuid != null)
                return editionGuid
        }
        return null
    }

    /**
     * Returns a hashmap of listeners available for a specific published Guid
     * @param publishedGUID
     * @return
     */
    open fun findPublishedEditionDownloadListener(publishedGUID: String?): ArrayList<IPublishedEditionListener>?
    {
        try
        {
            // Like findFirstStageDownloadListener, returns the map's own list, or null when
            // nothing is registered for the guid.
            if (mDownloadListenersMap.containsKey(publishedGUID)) {
                return mDownloadListenersMap.get(publishedGUID)
            }
        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e)) }
        return null
    }

    /**
     * Returns the live map, which may be null after deleteEverything.
     */
    override fun getDownloadedEditions(): HashMap<String, PageCollection>? { return mDownloadedEditions }

    override fun getDownloadsManager(): IPublishedEditionsDownloadManager? { return mPublishedEditionsDownloadManager }

    override fun getPublishedEditions(applicationGuid: String?, editionGuid: String?): PublishedEditionsModel?
    {
         // A non-null application guid that is not cached returns null without any search.
         if (mPublishedEditions.containsKey(applicationGuid)) {   //Fast lookup table reference by application guid
            return mPublishedEditions.get(applicationGuid)
        } else if(applicationGuid == null && !mPublishedEditions.isEmpty()){   //Slow lookup, full search required
            //No application GUID specified, find publishedEdition?
             for(applicationGuid in mPublishedEditions.keys)
             {

                // With no application guid, applications are scanned in insertion order. The
                // return inside apply exits getPublishedEditions itself. Example: with editionGuid
                // null, the first application holding a live, non-supplement edition is returned.
                // With editionGuid "E2", the first application listing E2 is returned.
                // Applications whose flattened list is null are skipped.
                mPublishedEditions.get(applicationGuid)?.getFlattenedList()?.apply{
                    var returnMe = true

                    if(editionGuid == null)
                    {
                        //Find a live edition that isnt a supplement
                        var liveEdition = firstOrNull{ item -> item.isLive() == true && item.isSupplement() == false}
                        if(liveEdition == null)
                            returnMe = false
                    }
                    else if(!any { it.getEditionGUID() == editionGuid})//Look for a specific edition
                        returnMe = false

                    if(returnMe) //Publication containing editionGUID found. Return result
                       return mPublishedEditions.get(applicationGuid)
                }
             }
        }
        return null
    }

    override fun getPublishedEditionsContentModel(editionGuid: String): PublishedEditionContentModel? {
        // Looked up by the key that firstStageComplete used, which is PublishedEdition.getId().
        return mPublishedEditionContentModels.get(editionGuid)
    }

    /**
     * Handles refreshed editions and determines if it should bump
     * depending on latest edition GUID:
     *
     * @param previousEditionGuid   The latest edition GUID before refresh
     * @param editionGuid  The edition GUID to verify if published or not
     * @param currentPublishedGuid   The current published guid obtained before performing refresh
     * @param publishedEditionsModel    PublishedEditionsModel Edition list model
     */
    open fun handleRefreshedEditions(previousEditionGuid: String?, editionGuid: String?, currentPublishedGuid: String?, publishedEditionsModel: PublishedEditionsModel?): Unit
    {
        // Does nothing without a previous edition guid or a model, so a first refresh with no
        // history never prompts.
        if (previousEditionGuid != null && publishedEditionsModel != null)
        {
            try {

                var flattenedList = publishedEditionsModel.getFlattenedList()
                if (flattenedList != null) {
                    // The first entry of the flattened list is treated as the latest edition. An
                    // empty list throws here, and the catch below reports it.
                    var publishedEdition = flattenedList.get(0)

                    //Check if edition has the same guid as the last edition, if not, open most recent edition download page.
                    if (!previousEditionGuid.equals(publishedEdition.getEditionGUID()))
                    {
                        //Open screen for latest edition download
                        var action = Action()
                        // A different latest edition opens the "editionUpdate" view for it. This
                        // action and the one below are sent through SdkManagerInstance's reader
                        // manager, not through mReaderManager.
                        action.setName(Action.ActionName.OPEN_CUSTOM_VIEW)
                        action.addParam(Action.ActionParam.CUSTOM_VIEW, "editionUpdate")
                        action.addParam(Action.ActionParam.EDITION_GUID, publishedEdition?.getEditionGUID())
                        action.addParam(Action.ActionParam.APPLICATION_GUID, publishedEdition?.getApplicationGuid())
                        action.addParam(Action.ActionParam.PUBLISHED_DATE, publishedEdition?.getDatePublished())
                        action.addParam(Action.ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(publishedEdition?.getDate()))
                        action.setAllowWaiting(true)
                        SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()?.notify(action)
                    }
                    //If previous Edition is already latest edition, check for a published update (also from same edition)
                    else if (currentPublishedGuid != null)
                    {
                        //Obtain publishedEdition from specified edition guid (try previously provided guid)
                        var editionToVerify = flattenedList.firstOrNull{ e -> e.getEditionGUID().equals(editionGuid)}
                        // When the latest edition hasn't changed, the edition being viewed is
                        // checked for a re-publish. Example: it had published guid P1 before the
                        // refresh and now lists P2, so the prompt opens with FLAG set. If the
                        // edition is missing from the list, nothing happens.
                        if (editionToVerify != null && (!editionToVerify.getPublishedGUID().equals(currentPublishedGuid)))
                        {
                            //bump
                            var action = Action()
                            action.setName(Action.ActionName.OPEN_CUSTOM_VIEW)
                            action.addParam(Action.ActionParam.CUSTOM_VIEW, "editionUpdate")
                            action.addParam(Action.ActionParam.EDITION_GUID, editionGuid)
                            action.addParam(Action.ActionParam.APPLICATION_GUID, editionToVerify?.getApplicationGuid())
                            action.addParam(Action.ActionParam.PUBLISHED_DATE, editionToVerify?.getDatePublished())
                            action.addParam(Action.ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(editionToVerify?.getDate()))
                            action.addParam(Action.ActionParam.FLAG, true)
                            SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()?.notify(action)
                        }
                    }
                }
            }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e) ) }
        }
    }

    /**
     * Verifies if edition is already downloaded
     * @param editionGuid
     * @return
     */
    override fun isEditionDownloaded(editionGuid: String?): TemplateEdition? {
        // Returns null when the guid is absent, the map is null, or the stored collection is not a
        // TemplateEdition.
        return mDownloadedEditions?.get(editionGuid) as? TemplateEdition //Fast lookup table reference by edition guid
    }

    /**
     * Always returns false. The edition comes through completion after the contents file loads and
     * createPublishedEdition runs. If createPublishedEdition finds no url, completion is never
     * called.
     */
    override fun loadDownloadedPublishedEdition( publishedEdition: PublishedEdition?, completion: ITemplateEditionListener?): Boolean
    {
        //Load file contents, then create template edition
        loadPublishedEditionContents(publishedEdition) { contentModel ->
            createPublishedEdition(publishedEdition, contentModel, completion)
        }
        return false
    }

    /**
     * Loads a PublishedEdition object from disk
     */
    override fun loadPublishedEdition(editionKey: String): PublishedEdition? {

        // editionKey is a file name in the app's private files directory, through
        // getFileStreamPath. A missing file returns null.
        var editionFile: File? = null
        try{
            //Check file exists
            editionFile = mReaderManager.getApplicationContext().getFileStreamPath(editionKey)
            if(!editionFile.exists())
                return null
        }catch (e: Throwable){
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e))
            return null
        }

        //Attempt to load read compressed or non compressed file (with msg)
        try {
            // The file is first read as a plain Java-serialized object. Any throwable during that
            // read falls through to a second attempt with DecompressibleInputStream.
            var fileToOpen = FileInputStream(editionFile)
            var edition: PublishedEdition? = null
            try {
                fileToOpen.use { fis ->
                    ObjectInputStream(fis).use { objInputStream ->
                        var returnMe = objInputStream.readObject()
                        // A readable object of any other type leaves edition null, and null is
                        // returned.
                        if (returnMe is PublishedEdition)
                            edition = returnMe
                    }
                }
            }catch (e: Throwable)
            {
                // The file is opened again, because use has already closed the first stream.
                FileInputStream(editionFile?.absolutePath).use{ fis ->
                    DecompressibleInputStream(fis).use {
                        //Read object from decompressible input stream
                        var deserializedObj = it.readObject()
                        if (deserializedObj is PublishedEdition) {
                            // A new PublishedEdition is built from the read object's fields, and
                            // the file is then rewritten under the same key through
                            // savePublishedEdition.
                            edition = PublishedEdition(deserializedObj.getAccountGUID(), deserializedObj.getDateFinished(), deserializedObj.getDatePublished(), deserializedObj.getDateStarted(), deserializedObj.getEditionGUID(), deserializedObj.getEditionLink(), deserializedObj.getEditionPath(), deserializedObj.getHashmapsLink(), deserializedObj.getHashmapsLowResLink(), deserializedObj.getImageStr(), deserializedObj.isLive(), deserializedObj.isSupplement(), deserializedObj.getLastUpdatedTimestamp(), deserializedObj.getNameStr(), deserializedObj.getOrder(), deserializedObj.getPublicationGUID(), deserializedObj.getPublishedGUID(), deserializedObj.getPullouts(), deserializedObj.getReleaseTimestamp(), deserializedObj.getSizes(), deserializedObj.getTemplatesLink(), deserializedObj.getTemplatesPath(), deserializedObj.getTotalSize(), deserializedObj.getContentModel(), deserializedObj.getApplicationGuid(), deserializedObj.getEditionDate(), deserializedObj.getUseCustomEditionName())
                            //Re-save published edition (as compressed)
                            savePublishedEdition(edition as PublishedEdition, editionKey)
                        }
                    }
                }
            }
            // If both reads fail, the outer catch only prints the stack trace, with no reportError
            // call, and null is returned.
            return edition
        }catch(e: Throwable){ e.printStackTrace()}
        return null
    }


    /**
     * Loads PublishedEdition contents from disk (if null loads the entire set) asynchronously (with completion listener)
     */
    override fun loadPublishedEditionContents(publishedEdition: PublishedEdition?, completion: ((PublishedEditionContentModel?)-> kotlin.Unit)?)
    {
        // A new loader is used for each call. The content and parser managers come from
        // SdkManagerInstance, not from mReaderManager, so they are null when no instance exists.
        try {
            PublishedEditionLoader().apply {
                mDownloadOnWifiOnly = this@PublishedEditionsManager.mDownloadOnWifiOnly
                downloadPublishedEditionContentFile(mReaderManager.getApplicationContext() as Context, null, publishedEdition, object : PublishedEditionsContentListener {
                            override fun publishedEditionContentObtained(publishedEditionContentModel: PublishedEditionContentModel?) {
                                // completion gets the loaded model, or null after a reported
                                // failure. If the setup itself throws, the error is reported and
                                // completion is never called.
                                completion?.invoke(publishedEditionContentModel)
                            }

                            override fun failed(ex: ContentException?) {
                                ReaderManager.reportError(ex)
                                completion?.invoke(null)
                            }
                        },
                        SdkManagerInstance.getInstance()?.getReaderManager()?.getContentManager(), SdkManagerInstance.getInstance()?.getReaderManager()?.getParserManager())
            }
        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e) ) }
    }

    /**
     * Tells the database that an edition second stage is complete
     */
    protected open fun markPublishedEditionAsComplete(publishedEdition: PublishedEdition?, downloaderType: Class<out IPublishedEditionDownloader?>) {

        //Report that stage two is complete
        if (publishedEdition!=null)
        {
            // The options point at the same template page type and persistent directory that
            // createPublishedEdition parsed into, with the publication guid as uniqueId. If
            // SdkManagerInstance or its content manager is null, nothing is marked and no listener
            // is called.
            try {
                var options: ContentOptions = ContentOptions().apply {
                    pageType = "template"
                    uniqueId = publishedEdition.getPublicationGUID()
                    requestedPath = mReaderManager.getPathManager().getPersistentDirFor(publishedEdition.getPublicationGUID(), publishedEdition.getEditionGUID(), publishedEdition.getPublishedGUID())
                }

                //Mark the edition downloaded in the db (and register it as downloaded)
                SdkManagerInstance.getInstance()?.getReaderManager()?.getContentManager()?.getEdition(publishedEdition.getEditionGUID(), options,
                        MarkCompleteContentListener(publishedEdition, this, downloaderType as Class<out IPublishedEditionDownloader>))

            }catch (e: Throwable)
            {
                //Create error report
                ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e) )

                //Stage two has failed to complete
                var list = findPublishedEditionDownloadListener(publishedEdition?.getPublishedGUID())
                if (list != null) {
                    // If the marking setup throws, the download listeners still get
                    // secondStageComplete, so they are not left waiting.
                    for (listener in list) listener.secondStageComplete(downloaderType)
                }
            }
        }
    }

    /**
     * Refreshes editions list against server asynchronously (with completion listener)
     */
    override fun refreshEditionList(applicationGuid: String?, accountGuid: String?,
                                    publishedEditionsListener: PublishedEditionsListener?,
                                    editionGuid: String?, forceRefresh: Boolean, silent: Boolean): Boolean {
        // Returns true only when a list request is actually issued. It returns false while a
        // refresh is in progress, when throttled, or when an exception is caught.
        try {

            if(!mRefreshInProgress) {
                if(mAccountGuid == null)
                    // An account guid passed here is used only if none has been stored yet.
                    mAccountGuid = accountGuid

                //Calculate wait time for refresh
                var currentTimeStamp = System.currentTimeMillis()

                //Obtain recent refreshed editions
                var appGuid: String? = applicationGuid
                // With no application guid, the cached lists are searched for one containing
                // editionGuid. The loop doesn't stop early, so the last matching application wins.
                // If none matches, appGuid stays null or empty.
                if(applicationGuid == null || applicationGuid.length == 0) {
                    //Try find edition with given guid:
                    for (applicationGuid2 in mPublishedEditions.keys) {
                        val hasEdition = mPublishedEditions.get(applicationGuid2)?.getFlattenedList()
                               ?.any{ it?.getEditionGUID().equals(editionGuid)}
                        if(hasEdition == true)
                            appGuid = applicationGuid2
                    }
                }else {
                    appGuid = applicationGuid
                }

                //Check refresh wait time (ensure not too many requests happening at once)
                if (forceRefresh || (currentTimeStamp - (mLastRefreshedTimeStamps.get(appGuid) ?: currentTimeStamp)) > mMaximumTimeAllowedBetweenRefresh)
                {
                    if(forceRefresh)
                        // Removing the timestamp makes downloadPublishedEditions treat its cache
                        // as stale, so a forced refresh always reaches the network.
                        mLastRefreshedTimeStamps.remove(appGuid)
                    //Retrieve lastViewedEdition (try pre obtained editions first)
                    var flattenedPubEditions = getPublishedEditions(appGuid)?.getFlattenedList()

                    // The first cached edition is taken as the last viewed one. Without a cached
                    // list, the stored preference is used. An empty cached list throws here and
                    // the method returns false.
                    var lastViewedEditionPub = flattenedPubEditions?.get(0)
                    var lastViewedEditionGuid = lastViewedEditionPub?.getEditionGUID()
                    if(flattenedPubEditions == null || lastViewedEditionPub == null || lastViewedEditionGuid == null)
                        lastViewedEditionGuid = ReaderManagerInstance.getInstance().getPreferenceManager().getLastViewedEdition()

                    //Obtain currently viewed published edition guid:
                    var previousPublishedEdition = flattenedPubEditions?.firstOrNull{ e -> e.getEditionGUID().equals(editionGuid)}
                    // The published guid of the viewed edition is captured before the refresh, so
                    // handleRefreshedEditions can detect a re-publish afterwards.
                    var previousPublishedEditionGuid: String? = previousPublishedEdition?.getPublishedGUID()

                    //Note here::appGuid may be null as well
                    downloadPublishedEditions(mUrl, mAccountGuid, appGuid, null, object : PublishedEditionsListener
                    {
                        override fun failed(ex: ContentException?) {
                            publishedEditionsListener?.failed(ex)
                        }

                        override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                            //Check for a newer edition unless refreshing silently
                            if (!silent)
                                // A silent refresh skips the update prompt, but its caller still
                                // gets the list.
                                handleRefreshedEditions(lastViewedEditionGuid, editionGuid, previousPublishedEditionGuid, publishedEditionsModel)
                            publishedEditionsListener?.publishedEditionsObtained(publishedEditionsModel)
                        }
                    })
                    // True does not mean new data arrived: downloadPublishedEditions may have
                    // served the cached list.
                    return true
                }
            }

        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e) ) }
        return false
    }


    /**
     * Saves a PublishedEdition object to disk
     */
    override fun savePublishedEdition( publishedEdition: PublishedEdition, editionKey: String) {
        // Writes the object under editionKey, the same name loadPublishedEdition reads and
        // deletePublishedEdition removes. Failures are reported but not passed to the caller.
        try {
            //Serialize PublishedEdition object to disk for future fast pop
            FileManipUtils.saveToFile(mReaderManager.getApplicationContext(), publishedEdition, editionKey)
        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e) ) }
    }

    override fun scheduleBackgroundDownload(application: Application, editionGuid: String?, hour: Int, minute: Int)
    {
        // Replaces any earlier daily job with a periodic ScheduledDownloadWorker. Its first run is
        // delayed until the next matching UTC time.
        try {
            //Inputs
            var data: Data.Builder = Data.Builder()
            // The edition guid is the only input this worker receives.
            data.putString("editionguid", editionGuid)

            //Network requirements
            var instance: WorkManager? =  WorkManager.getInstance(mReaderManager.getApplicationContext())

            //Calculate delay until the next hour:minute UTC
            var delayUntil = 0L
            // Only the sign of hour and minute is checked; the target is the next hour:minute UTC. If
            // that time has already passed today it moves to tomorrow. Example: for 04:30, at 05:00 UTC the
            // delay is 23.5 h = 84,600,000 ms; at 04:00 UTC it is 1,800,000 ms. With a negative
            // hour or minute the periodic work starts with no delay.
            if(hour > -1 && minute > -1){
                // Times are in UTC, not the device's time zone.
                var current = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                var currentTimeMs = current.getTimeInMillis()
                var midnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                midnight.set(Calendar.HOUR_OF_DAY, hour);
                midnight.set(Calendar.MINUTE, minute);
                midnight.set(Calendar.SECOND, 0)
                midnight.set(Calendar.MILLISECOND, 0)
                // A target exactly at the current time is not "before", so the delay is 0 and the
                // job is not pushed to the next day.
                if(midnight.before(Calendar.getInstance(TimeZone.getTimeZone("UTC"))))
                    midnight.add(Calendar.DATE,1);
                delayUntil = midnight.getTimeInMillis() - currentTimeMs
            }

            var constraints: Constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            //Daily update, NOTE:: this is periodic worker
            instance?.cancelAllWorkByTag("scheduledDownload")
            Log.d(javaClass.simpleName, "scheduleBackgroundDownload: " + editionGuid)
            // All work tagged "scheduledDownload" is cancelled just before this, so only one daily
            // job exists after each call. The job needs a connected network.
            var listDownload = PeriodicWorkRequest.Builder(ScheduledDownloadWorker::class.java, 1L, TimeUnit.DAYS)
                    .setConstraints(constraints)
                    .setInputData(data.build())
                    .setInitialDelay(delayUntil, TimeUnit.MILLISECONDS)
                    .addTag("scheduledDownload")
                    .build()
            instance?.enqueue(listDownload)

        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, javaClass.simpleName, e)) }
    }

    override fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean) {
        // Both this manager's future loaders and the download manager get the new setting.
        mDownloadOnWifiOnly = downloadOnWifiOnly
        mPublishedEditionsDownloadManager.setDownloadOnWifiOnly(downloadOnWifiOnly)
    }

    override fun stopListeningForEditionDownload(publishedEdition: PublishedEdition?, listener: IPublishedEditionListener?, firstStageCompletion: ITemplateEditionListener?)
    {
        try {
            // The listener is removed from the list for this edition and then from every list, so
            // a null edition still unregisters it everywhere. Emptied lists stay in the maps, and
            // running downloads continue.
            if(listener != null) {
                if (mDownloadListenersMap.containsKey(publishedEdition?.getPublishedGUID()))
                    mDownloadListenersMap.get(publishedEdition?.getPublishedGUID())?.remove(listener)
                for (list in mDownloadListenersMap.values)
                    list.remove(listener)
            }

            // Completion listeners are removed in the same two passes.
            if(firstStageCompletion != null) {
                if (mFirstStageCompletionListenersMap.containsKey(publishedEdition?.getPublishedGUID()))
                    mFirstStageCompletionListenersMap.get(publishedEdition?.getPublishedGUID())?.remove(firstStageCompletion)
                for (list in mFirstStageCompletionListenersMap.values)
                    list.remove(firstStageCompletion)
            }
        }catch (e: Throwable) { ReaderManager.reportError(ContentException(Reason.EXCEPTION, mTag, e)) }
    }

    override fun updateDownloadedEditions(applicationGuid: String, listener: PublishedEditionsListener?)
    {
        // The map is rebuilt from the db and replaces the old one, so stale entries disappear and
        // a map set to null by deleteEverything is restored. The listener gets the cached list for
        // the application, not the db rows. If the content manager is null, nothing happens and
        // the refresh flag stays as it was.
        try {
            //Get list of all editions (that have been downloaded)
            var options: ContentOptions = ContentOptions()
            // The options ask for template pages, matching the type used for inserts in
            // createPublishedEdition.
            options.pageType = "template"
            mReaderManager.getContentManager()?.getEditionListFromDb(null, true, object : IContentManager.IContentListListener<List<PageCollection>>
            {
                override fun deliverContent(content: List<PageCollection>?)
                {
                    try {
                        //Rebuild the downloaded editions lookup by edition guid
                        val downloadedEditions = HashMap<String, PageCollection>()
                        if (content != null) for (edition in content) {
                            // Only TemplateEditions with a non-null edition guid are kept. A null
                            // db result leaves an empty map.
                            if (edition is TemplateEdition) {
                                val editionGuid = edition.getEditionGuid()
                                if (editionGuid != null)
                                    downloadedEditions.put(editionGuid, edition)
                            }
                        }
                        mDownloadedEditions = downloadedEditions
                        // The flag is reset before the listener runs, so the listener can start
                        // another refresh.
                        mRefreshInProgress = false
                        listener?.publishedEditionsObtained(mPublishedEditions.get(applicationGuid))
                    }catch (e: Throwable) {
                        mRefreshInProgress = false
                        var ex = ContentException(Reason.EXCEPTION, mTag, e)
                        ReaderManager.reportError(ex); listener?.failed(ex)
                    }
                }

                override fun failed(ex: ContentException?)
                {
                    // On a db failure, the existing map is kept.
                    mRefreshInProgress = false
                    listener?.failed(ex)
                }
            }, options)
        }catch (e: Throwable) {
            mRefreshInProgress = false
            var ex = ContentException(Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(ex); listener?.failed(ex)
        }
    }

}
