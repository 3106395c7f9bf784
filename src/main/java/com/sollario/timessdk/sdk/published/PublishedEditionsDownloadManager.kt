/*
 * Runs edition downloads one at a time and fetches the list of published editions for an
 * application. downloadPublishedEdition starts a downloader when no edition is current and queues
 * the edition otherwise. The downloader's callback passes each event to the listeners stored for
 * that published GUID. On second-stage completion or failure, checkDownloadQueue clears the
 * current edition and starts the next queued one. The edition list is requested through the
 * content manager's getFeed, and the parsed model goes to the listener registered for that
 * application GUID.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import android.text.TextUtils
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.parser.IParser
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.parser.published.PublishedEditionsParser
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.NetworkUtils
import java.util.Collections
import java.util.Stack

/**
 * Both downloader classes are instantiated by reflection, once per started download, so the
 * classes need a no-argument constructor; a failing newInstance lands in the catch block of
 * downloadPublishedEdition.
 */
open class PublishedEditionsDownloadManager(protected open val mReaderManager: IReaderManager
                                       , protected open var mPublishedEditionDownloader: Class<out IPublishedEditionDownloader>
                                       , protected open var mReadOnTheFlyEditionDownloader: Class<out IPublishedEditionDownloader>) : IPublishedEditionsDownloadManager {

    /**
     * Read when a downloader is created and when the edition list is requested, so changing it
     * does not affect downloaders that are already running.
     */
    open var mDownloadOnWifiOnly: Boolean = false
    /**
     * While this is non-null, downloadPublishedEdition queues new editions instead of starting
     * them; only checkDownloadQueue and cancelDownload clear it.
     */
    protected open var mCurrentDownload: PublishedEdition? = null
    /**
     * Holds one list listener per application GUID, and a later registration for the same GUID
     * replaces the earlier one.
     */
    protected open var mPublishedEditionsListener: MutableMap<String, PublishedEditionsListener> = LinkedHashMap()
    /**
     * Listeners per published GUID. Both isDownloadInProgress overloads read this map, so a queued
     * edition that was given a listener already counts as in progress.
     */
    protected open var mDownloadMap: HashMap<String, ArrayList<IPublishedEditionListener>> = HashMap()
    /**
     * The running downloader per published GUID. An entry blocks a second start for that GUID and
     * is removed on completion, failure or cancel.
     */
    protected open var mDownloadersMap: HashMap<String, IPublishedEditionDownloader> = HashMap()
    /**
     * pop takes the last element. downloadPublishedEdition inserts at the bottom, so its editions
     * leave in arrival order, while enqueDownload pushes on top.
     */
    protected open var mDownloadQueue: Stack<PublishedEdition> = Stack()

    /**
     * Returns true only when the listener was newly added; the map entry is created lazily on the
     * first add.
     */
    override fun addListener(publishedGuid: String, listener: IPublishedEditionListener): Boolean {
        try {
            var listeners = mDownloadMap[publishedGuid]
            if (listeners == null) {
                listeners = ArrayList()
            }
            // The listener is compared with equals, so adding the same listener twice is a no-op
            // that returns false.
            if (!listeners.contains(listener)) {
                listeners!!.add(listener)
                listeners!!.trimToSize()
                mDownloadMap[publishedGuid] = listeners
                return true
            }

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }
        return false
    }

    /**
     * Returns true whenever the edition has a published GUID, even if nothing for it was running
     * or queued.
     */
    override fun cancelDownload(edition: PublishedEdition, sendNotify : Boolean, removeListeners : Boolean): Boolean {
        try {
            val publishedGUID = edition.publishedGUID
            if(publishedGUID != null) {
                // With both flags false, the listeners stay registered and receive no callback for
                // the cancelled download.
                if((sendNotify || removeListeners) && mDownloadMap.containsKey(publishedGUID)) {
                    val listeners = mDownloadMap[publishedGUID]
                    listeners?.clear()
                    mDownloadMap.remove(publishedGUID)
                }
                if (mDownloadersMap.containsKey(publishedGUID)) {
                    val downloader = mDownloadersMap[publishedGUID]
                    downloader?.cancelDownload()
                    mDownloadersMap.remove(publishedGUID)
                }

                // The DELETE_EDITION action is fired only when sendNotify is set; removeListeners
                // alone drops the listeners silently.
                if(sendNotify) {
                    val action = Action()
                    action.setName(Action.ActionName.DELETE_EDITION)
                    action.addParam(Action.ActionParam.EDITION_GUID, publishedGUID)
                    action.addParam(Action.ActionParam.EDITION, edition)
                    action.addParam(Action.ActionParam.APPLICATION_GUID, edition.applicationGuid)
                    action.addParam(Action.ActionParam.PUBLISHED_DATE, edition.datePublished)
                    action.addParam(Action.ActionParam.DATE,SdkManagerInstance.getInstance()?.formatTimeStampToDate(edition.date))
                    mReaderManager.actionManager?.notify(action)
                }

                // Only the first matching queued entry is removed, and the break also ends the
                // iteration right after the structural change, before the iterator is advanced
                // again.
                for(download in mDownloadQueue) {
                    if(download.getPublishedGUID().equals(publishedGUID)) {
                        mDownloadQueue.remove(download)
                        break
                    }
                }

                // Cancelling the current edition starts the next queued one at once; with an empty
                // queue, checkDownloadQueue just clears mCurrentDownload.
                if (mCurrentDownload?.getPublishedGUID().equals(edition.publishedGUID)) {
                    checkDownloadQueue()
                } else if(mDownloadQueue.isEmpty() && mCurrentDownload?.publishedGUID?.let { mDownloadersMap.containsKey(it) } != true) {
                    mCurrentDownload = null
                }
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }
        return false
    }

    /**
     * Checks / Pulls the next edition 'in the download queue' and starts downloading it
     */
    protected open fun checkDownloadQueue() : Unit{
        try {
            // Cleared first so the downloadPublishedEdition call below starts the popped edition
            // instead of queueing it again.
            mCurrentDownload = null
            if (!mDownloadQueue.isEmpty()) {
                val edition = mDownloadQueue.pop()
                downloadPublishedEdition(edition,null,false)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }
    }

    override fun cleanUp(applicationGuid: String?) {
        if(mPublishedEditionsListener.containsKey(applicationGuid)) {
            mPublishedEditionsListener.remove(applicationGuid)
        }
    }

    /**
     * Returns true when the download starts or the edition is queued or already current. It
     * returns false without a listener callback when a downloader for the GUID exists but no
     * edition is current.
     */
    override fun downloadPublishedEdition(publishedEdition: PublishedEdition, listener: IPublishedEditionListener?, isFromReader : Boolean): Boolean {
        try {
            val publishedGuid : String?= publishedEdition.getPublishedGUID()
            if (publishedGuid != null) {
                // The listener is registered before any queue check, so a queued edition's
                // listener also gets the events once its download runs.
                if (listener != null) {
                    addListener(publishedGuid,listener)
                }

                if(mCurrentDownload != null) {
                    // A request for the edition that is already current only adds its listener.
                    // Other editions are not checked for duplicates in the queue.
                    if(mCurrentDownload?.id != publishedEdition.id) {
                        // Reversing, pushing and reversing again puts the edition at the bottom.
                        // Example: queue [X] with X on top, request Y: [X] becomes [X, Y] after
                        // the push and [Y, X] after the second reverse, so pop returns X first and
                        // then Y.
                        Collections.reverse(mDownloadQueue)
                        mDownloadQueue.push(publishedEdition)
                        Collections.reverse(mDownloadQueue)
                    }
                    return true
                }

                if (!mDownloadersMap.containsKey(publishedGuid!!)) {
                    //Set Download Task
                    mCurrentDownload = publishedEdition

                    var downloader: IPublishedEditionDownloader?= null
                    // The read-on-the-fly class is used only for reader requests when
                    // shouldDownloadWhileReading is not true. Every other case uses the full
                    // downloader class.
                    if(isFromReader && SdkManagerInstance.getInstance()?.shouldDownloadWhileReading() == true) {
                        downloader = mPublishedEditionDownloader.newInstance()
                    } else {

                        if(!isFromReader) {
                            downloader = mPublishedEditionDownloader.newInstance()
                        } else {
                            downloader = mReadOnTheFlyEditionDownloader.newInstance()

                        }
                    }
                    // Registered before downloadEdition runs, so a callback that arrives during
                    // that call already finds the downloader entry to remove.
                    mDownloadersMap.put(publishedGuid, downloader!!)

                    downloader.setDownloadOnWifiOnly(mDownloadOnWifiOnly)

                    //Start Downloading
                    downloader.downloadEdition(mReaderManager.getApplicationContext(), publishedEdition,
                            ReaderManagerInstance.getInstance().contentManager,
                            ReaderManagerInstance.getInstance().parserManager,
                            ReaderManagerInstance.getInstance().pathManager,
                            ReaderManagerInstance.getInstance().cacheManager,object : IPublishedEditionListener {
                        override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                            notifyDownloadedFileList(publishedGuid,fileList)
                        }

                        override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                            notifyFirstStateComplete(publishedGuid,publishedEditionContentModel)
                        }

                        override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
                            notifyProgressUpdate(editionGuid,stageProgress,stageTotal,current,total)
                        }

                        // checkDownloadQueue runs after the notification, so listeners see
                        // completion before the next queued edition starts.
                        override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                            notifySecondStageComplete(publishedGuid, publishedEdition, downloaderType)
                            checkDownloadQueue()
                        }

                        override fun failed(ex: ContentException?) {
                            // notifyFailed only reaches listeners still in the map. This line
                            // tells the original listener directly when it was removed meanwhile,
                            // and leaves it out when it is still in the map so it is not told
                            // twice.
                            if (listener != null && mDownloadMap[publishedGuid]?.contains(listener) != true) listener.failed(ex)
                            notifyFailed(publishedGuid,ex)
                            checkDownloadQueue()
                        }
                    })

                    return true
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
            listener?.failed(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
            // If the edition had become current before the exception, its downloader entry is
            // dropped and the queue moves on so it does not stall on this edition.
            if (mCurrentDownload === publishedEdition) {
                publishedEdition.getPublishedGUID()?.let { mDownloadersMap.remove(it) }
                checkDownloadQueue()
            }
        }
        return false
    }

    /**
     * Returns true once the feed request is issued; the result comes later through the listener
     * for applicationGuid, via the callback below.
     */
    override fun downloadPublishedEditions(url: String?, accountGuid: String?, applicationGuid: String?): Boolean {
        try {
            var url = url
            // An empty or null URL falls back to the string resource, and with no application
            // context the method returns false without telling any listener.
            if (url == null || TextUtils.isEmpty(url)) {
                val context : Context? = ReaderManagerInstance.getInstance().applicationContext
                if(context != null) {
                    url = context?.getString(R.string.urls_sdk_listPublishedEditions)
                } else {
                    url = null
                }
            }
            if (url != null) {

                if (accountGuid != null) {
                    // The {{{accountGuid}}} and {{{applicationGuid}}} placeholders are replaced
                    // only when the matching argument is non-null; otherwise they stay in the URL.
                    url = url?.replace("{{{accountGuid}}}", accountGuid, false)
                }

                if (applicationGuid != null) {
                    url = url?.replace("{{{applicationGuid}}}", applicationGuid, false)
                }

                val cls = object : IContentManager.IContentListener<Feed> {
                    override fun failed(exception : ContentException?) {
                        if(mPublishedEditionsListener.containsKey(applicationGuid)) {
                            mPublishedEditionsListener[applicationGuid]?.failed(exception)
                        }
                    }

                    override fun deliverContent(content: Feed?) {
                        parseListPublishedEditions(applicationGuid,content)
                    }
                }

                val contentOptions = ContentOptions()
                //Uses the cache when Wifi only is set and the device is connected, but not on Wifi
                contentOptions.cacheStrategy = if (mDownloadOnWifiOnly
                        && NetworkUtils.isConnected(mReaderManager.getApplicationContext())
                        && !NetworkUtils.isConnectedWifi(mReaderManager.getApplicationContext())) "cache_only" else "prefer_network"


                // If the content manager is null, no request is made, yet the method still returns
                // true.
                ReaderManagerInstance.getInstance().contentManager?.getFeed(url, contentOptions, cls)
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
            if(mPublishedEditionsListener.containsKey(applicationGuid)) {
                mPublishedEditionsListener[applicationGuid]?.failed(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
            }
        }
        return false
    }

    /**
     * Pushes on top of the stack, so this edition is the next one checkDownloadQueue pops, ahead
     * of editions queued by downloadPublishedEdition.
     */
    override fun enqueDownload(currentDownload: PublishedEdition) {
        mDownloadQueue.push(currentDownload)
    }

    override fun getCurrentDownload(): PublishedEdition? {
        return mCurrentDownload
    }

    override fun getPublishedDownloaderClass(): Class<out IPublishedEditionDownloader> {
        return mPublishedEditionDownloader
    }

    override fun getPublishedEditionsListParser(applicationGuid: String?): PublishedEditionsParser? {
        return PublishedEditionsParser(applicationGuid)
    }

    /**
     * A download that was started without any listener has no map entry and is not counted here.
     */
    override fun isDownloadInProgress(): Boolean {
        return !mDownloadMap.isEmpty()
    }

    override fun isDownloadInProgress(publishedGuid: String?): Boolean {
        return mDownloadMap.containsKey(publishedGuid)
    }

    /**
     * Returns false when the GUID has no listener entry, so callers can tell that nobody received
     * the file list.
     */
    override fun notifyDownloadedFileList(publishedGuid: String, fileList: PublishedEditionContentModel): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                val listeners = mDownloadMap[publishedGuid]
                if(listeners != null) {
                    for(listener in listeners) {
                        listener.downloadedFileList(fileList)
                    }
                    return true
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }
        return false
    }

    /**
     * Removes the downloader entry even when no listeners exist, but returns true only when a
     * listener entry was present.
     */
    override fun notifyFailed(publishedGuid: String, ex: ContentException?): Boolean {
        try {
            mDownloadersMap.remove(publishedGuid)
            if(mDownloadMap.containsKey(publishedGuid)) {
                val listeners = mDownloadMap.remove(publishedGuid)
                if(listeners != null) {
                    for(listener in listeners) {
                        listener.failed(ex)
                    }
                }
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }
        return false
    }

    /**
     * Unlike the other notifiers, this one keeps the listeners, so they still receive progress and
     * later stage events.
     */
    override fun notifyFirstStateComplete(publishedGuid: String, publishedEditionContentModel: PublishedEditionContentModel?): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                val listeners = mDownloadMap[publishedGuid]
                if(listeners != null) {
                    for(listener in listeners) {
                        listener.firstStageComplete(publishedEditionContentModel)
                    }
                }
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }

        return false
    }

    override fun notifyProgressUpdate(publishedGuid: String, stageCurrent: Int, stageTotal: Int, current: Int, total: Int): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                val listeners = mDownloadMap[publishedGuid]
                if(listeners != null) {
                    for(listener in listeners) {
                        listener.progressUpdate(publishedGuid,stageCurrent,stageTotal,current,total)
                    }
                    return true
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }
        return false
    }

    /**
     * The Second Stage has completed, so lets notify the listeners and fire the download finished action
     */
    override fun notifySecondStageComplete(publishedGuid: String, publishedEdition: PublishedEdition, downloaderType: Class<out IPublishedEditionDownloader>): Boolean {
        try {
            // The finished action and the removal of both map entries happen whether or not
            // mDownloadMap holds this GUID.
            run {
                val listeners = mDownloadMap[publishedGuid]
                if(listeners != null) {
                    for(listener in listeners) {
                        listener.secondStageComplete(downloaderType)
                    }
                    // The list is emptied before its map entry is removed, so code that kept a
                    // reference to it sees no listeners afterwards.
                    listeners.clear()
                }

                val action = Action(Action.ActionName.DOWNLOAD_EDITION_FINISHED,this::class.java.simpleName)
                action.addParam(Action.ActionParam.EDITION_GUID,publishedEdition.getEditionGUID())
                action.addParam(Action.ActionParam.EDITION_NAME,publishedEdition.getName())
                action.addParam(Action.ActionParam.DATE,SdkManagerInstance.getInstance()?.formatTimeStampToDate(publishedEdition.date))
                action.addParam(Action.ActionParam.PUBLICATION_GUID,publishedEdition.getPubGuid())
                action.addParam(Action.ActionParam.APPLICATION_GUID,publishedEdition.getApplicationGuid())
                action.addParam(Action.ActionParam.PUBLISHED_DATE,publishedEdition.getDatePublished())
                action.addParam(Action.ActionParam.PUBLICATION_NAME,mReaderManager.getPublicationNameFromGuid(publishedEdition.getPublicationGUID()))
                // Goes through the SDK manager's reader manager rather than mReaderManager, so
                // nothing is sent when that instance or its action manager is null.
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)

                // Clean up our listeners
                mDownloadMap.remove(publishedGuid)
                mDownloadersMap.remove(publishedGuid)
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }
        return false
    }

    /**
     * A null parsed model returns false and tells the listener nothing; only thrown exceptions,
     * including a failed cast of the feed content, reach its failed callback.
     */
    override fun parseListPublishedEditions(applicationGuid: String?, feed: Feed?): Boolean {
        try {
            //Parse / Create Model
            val publishedModel = ReaderManagerInstance.getInstance().parserManager.parse(getPublishedEditionsListParser(applicationGuid) as IParser<*>?,feed?.getContent() as String?,null) as PublishedEditionsModel?
            if(publishedModel != null) {
                if(mPublishedEditionsListener.containsKey(applicationGuid)) {
                    mPublishedEditionsListener[applicationGuid]?.publishedEditionsObtained(publishedModel)
                }
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
            if(mPublishedEditionsListener.containsKey(applicationGuid)) {
                mPublishedEditionsListener[applicationGuid]?.failed(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
            }
        }
        return false
    }

    override fun removeListener(publishedGuid: String, listener: IPublishedEditionListener): Boolean {
        try {
            // Returns true whenever the GUID has an entry, even when the listener was not in it.
            // An emptied list stays in the map, so isDownloadInProgress(publishedGuid) stays true.
            if(mDownloadMap.containsKey(publishedGuid)) {
                val listeners = mDownloadMap[publishedGuid]
                if(listeners != null) {
                    listeners.remove(listener)
                }
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this::class.java.simpleName,e))
        }

        return false
    }

    override fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean) {
        mDownloadOnWifiOnly = downloadOnWifiOnly
    }

    /**
     * Used only for downloads that start after this call, since each downloader is created from
     * the class at start time.
     */
    override fun setDownloaderClass(publishedDownloaderClass: Class<out IPublishedEditionDownloader>) {
        mPublishedEditionDownloader = publishedDownloaderClass
    }

    /**
     * A null application GUID is ignored, and the method still returns true.
     */
    override fun setPublishedEditionsListener(applicationGuid : String?, listener: PublishedEditionsListener): Boolean {
        if(applicationGuid != null) {
            mPublishedEditionsListener[applicationGuid] = listener
        }
        return true
    }

    override fun setReadOnTheFlyDownloaderClass(publishedDownloaderClass: Class<out IPublishedEditionDownloader>) {
        mReadOnTheFlyEditionDownloader = publishedDownloaderClass
    }
}
