/*
 * Downloads a published edition's content in two stages. It loads the edition's content list,
 * queues the items of the first zip groups and fetches them, with a semaphore limiting how many
 * the batch loop starts, then queues every remaining group. Each finished, failed or skipped item
 * releases a permit and calls processQueue, which either starts more items or, once the queue is
 * drained, fires the stage callbacks on the listener. Zip items are copied out of the content
 * manager's temporary location, unzipped into a folder under their content directory and have
 * their index.html entry cached, while other items are written straight into the cache. The
 * managers, queue and counters are shared mutable state that cancelDownload clears, and
 * downloadPublishedEditionFileGroups, processBatch and processQueue check isInProgress before
 * doing anything.
 */
package com.sollario.timessdk.sdk.published

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.sollario.httputils.filemanager.PS_UnZipper
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.IContentManager.IContentListener
import com.sollario.reader_sdk.component.content.IContentManager.IContentProgressListener
import com.sollario.reader_sdk.component.content.IPathManager
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager.CacheDaoListener
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager.PSDownloadState
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ZipContent
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionContentsModelItem
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsContentListener
import java.io.File
import java.io.InputStream
import java.util.Stack
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import org.apache.commons.io.FileUtils

/**
 * Extends the loader for downloadPublishedEditionContentFile, whose callback supplies the content
 * list that starts the whole flow. The semaphore and the hasDownloaded flags are not reset by
 * downloadEdition or cancelDownload.
 */
open class PublishedEditionDownloader : PublishedEditionLoader(), IPublishedEditionDownloader {
    /**
     * Zip group names of the round in progress, held as strings. An item matches when the text of
     * its zip value is in this list, so a zip value of 0 matches "0".
     */
    protected open var mCurrentDownloadGroups: ArrayList<String>? = null
    /**
     * Content list from the loader. Its items are filtered by zip group to build each round's
     * queue, and its size is the grand total passed to progressUpdate.
     */
    protected open var mPublishedEditionContentModel: PublishedEditionContentModel? = null

    //Managers
    protected open var mPathManager: IPathManager? = null
    /**
     * Bridge built in downloadEdition that routes each finished download to processDownloadedItem
     * and each failure to processDownloadItemFailed. Zip deliveries are pushed through it by hand
     * from processBatch.
     */
    protected open var mQueueDownloadListener: IContentListener<ByteContent>? = null
    protected open var mContentManager: IContentManager? = null
    protected open var mParserManager: IParserManager? = null
    protected open var mCacheManager: ICacheManager? = null

    //Lists
    protected open var mDownloadQueue: Stack<PublishedEditionContentsModelItem>? = null
    /**
     * Size of the current round's queue when it was filled. It is used with the remaining stack
     * size to report how many items of the round have been started.
     */
    protected open var mDownloadQueueOriginalSize: Int = 0

    //Values
    protected open var mTotalProgress = 0
    protected open var mPublishedEdition: PublishedEdition? = null
    /**
     * Receives the file list, progress, stage and failure callbacks. cancelDownload nulls it, so
     * nothing is reported afterwards.
     */
    protected open var mListener: IPublishedEditionListener? = null
    /**
     * Fair semaphore with BATCH_SIZE permits. processQueue takes a permit before each
     * processBatch, and every completion path (delivered, failed, unzipped, unzip error or
     * skipped) gives one back, which caps how many items the full-batch loop has in flight.
     */
    protected open val mSemaphore = Semaphore(BATCH_SIZE, true)
    /**
     * Only cancelDownload sets this to false here. Once cancelled, the instance stops starting new
     * work.
     */
    protected open var isInProgress = AtomicBoolean(true)
    /**
     * Set once the first round drains. Together with hasDownloadedSecondGroup, it tells
     * processQueue which stage callback a drained queue stands for.
     */
    protected open var hasDownloadedFirstGroup = false
    protected open var hasDownloadedSecondGroup = false

    /**
     * Stores the managers and listener, then asks the loader for the edition's content list.
     * Downloading starts only from that callback.
     */
    override fun downloadEdition(
        context: Context,
        publishedEdition: PublishedEdition,
        contentManager: IContentManager,
        parserManager: IParserManager,
        pathManager: IPathManager,
        cacheManager: ICacheManager,
        listener: IPublishedEditionListener?
    ): Boolean {
        try {
            this.mPublishedEdition = publishedEdition
            this.mContentManager = contentManager
            this.mParserManager = parserManager
            this.mPathManager = pathManager
            this.mCacheManager = cacheManager
            this.mListener = listener
            // Created before the content-list request so that every download started later shares
            // this one listener.
            mQueueDownloadListener = object : IContentListener<ByteContent> {
                override fun deliverContent(content: ByteContent) {
                    processDownloadedItem(content)

                }

                override fun failed(ex: ContentException) {
                    processDownloadItemFailed(ex)
                }
            }

            //Load Published Edition content items
            downloadPublishedEditionContentFile(
                context,
                null,
                this.mPublishedEdition,
                object : PublishedEditionsContentListener {
                    // Failure to load the content list goes straight to the caller's listener, and
                    // nothing is queued.
                    override fun failed(ex: ContentException?) {
                        listener?.failed(ex)
                    }

                    // Runs when the loader has the content list. A null list is reported as a
                    // failure instead of starting a round.
                    override fun publishedEditionContentObtained(
                        mPSCacheObject: PublishedEditionContentModel?
                    ) {
                        try {
                            if (mPSCacheObject != null) {
                                mPublishedEditionContentModel = mPSCacheObject
                                mPublishedEdition?.setContentModel(mPSCacheObject)
                                mListener?.downloadedFileList(
                                    mPSCacheObject
                                )
                                // Starts the first round with no explicit group list.
                                downloadPublishedEditionFileGroups()
                            } else {
                                listener?.failed(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION
                                    )
                                )
                            }
                        } catch (th: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    this.javaClass.simpleName,
                                    th
                                )
                            )
                            listener?.failed(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    this.javaClass.simpleName,
                                    th
                                )
                            )
                        }

                    }
                },
                contentManager,
                parserManager
            )
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
            listener?.failed(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
        }

        // Success and failure are reported only through the listener, so callers get false here
        // even when the download has started.
        return false
    }

    /**
     * Starts downloading the selected groups files.
     * @param groupsToDownload List of zips to download, if null will default to 0,1
     * @return true if the list isn't empty [groupsToDownload] and downloads were able to be processed
     */
    override fun downloadPublishedEditionFileGroups(groupsToDownload: ArrayList<String>?): Boolean {
        try {
            // Null groups fall back to zips "0" and "1". An empty list yields a null queue, which
            // goes straight to processQueue.
            if (isInProgress.get()) {
                mCurrentDownloadGroups = groupsToDownload ?: ArrayList(listOf("0", "1"))
                // Items keep their content-list order, and duplicates by hash are downloaded once,
                // keeping the first. For example, items a (zip 0), b (zip 2) and c (zip 1, same
                // hash as a) with groups 0 and 1 give the queue [a].
                val downloadQueue = mCurrentDownloadGroups?.takeIf { it.isNotEmpty() }?.let {
                    mPublishedEditionContentModel
                        ?.filter { model ->
                            mCurrentDownloadGroups?.contains("${model.zip}") == true
                        }
                        ?.distinctBy { model ->
                            model.hash
                        }
                }

                // With nothing to download, processQueue still runs so that a drained queue can
                // fire the stage callbacks. If no queue was ever built, it does nothing.
                if (downloadQueue.isNullOrEmpty()) {
                    processQueue()
                } else {
                    // The original size is stored before the stack is filled, so progress for this
                    // round counts from zero.
                    mDownloadQueueOriginalSize = downloadQueue.size
                    mDownloadQueue = Stack()
                    mDownloadQueue?.addAll(downloadQueue)
                    // Stack pops from the end, so reversing puts the first content-list item on
                    // top. [a,b,c] becomes [c,b,a], and pop returns a first.
                    mDownloadQueue?.reverse()
                    processQueue()
                    // True means a non-empty round was queued and started.
                    return true
                }
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
            mListener?.failed(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
        }

        return false
    }

    /**
     * Starts one item from the top of the queue. The caller must already hold a semaphore permit,
     * which the item's completion, failure or skip releases. Returns true whenever the download is
     * still in progress, even if the queue was empty.
     */
    override fun processBatch(): Boolean {
        try {
            if (isInProgress.get()) {
                if (mDownloadQueue?.isEmpty() == false) {
                    // mTotalProgress counts every started item across both rounds and is reset
                    // only by cancelDownload. The round count is the original size minus what is
                    // left before this pop, so with 10 queued, the first call reports 0 of 10 for
                    // the round and 1 of the full list.
                    mTotalProgress++
                    mPublishedEdition?.publishedGUID?.let { publishedGuid ->
                        mListener?.progressUpdate(
                            publishedGuid,
                            mDownloadQueueOriginalSize - mDownloadQueue!!.size,
                            mDownloadQueueOriginalSize,
                            mTotalProgress,
                            mPublishedEditionContentModel?.size ?: 0
                        )
                    }

                    val psPublishedEditionContentsModelItem = mDownloadQueue!!.pop()
                    // When the edition's image field holds this item's hash, it is replaced by the
                    // item's URL.
                    if (mPublishedEdition?.imageStr == psPublishedEditionContentsModelItem!!.hash) {
                        mPublishedEdition?.imageStr = psPublishedEditionContentsModelItem.url
                    }

                    val contentOptions = ContentOptions()
                    mPublishedEdition?.let { publishedEdition ->
                        val pathManagerDir = mPathManager?.let {
                            // Resource items go to the account's persistent directory; everything
                            // else goes to the directory for this publication, edition and
                            // published GUID.
                            if (psPublishedEditionContentsModelItem.isResource == true) {
                                it.getPersistentDirFor(
                                    publishedEdition.accountGUID
                                )
                            } else {
                                it.getPersistentDirFor(
                                    publishedEdition.publicationGUID,
                                    publishedEdition.editionGUID,
                                    publishedEdition.publishedGUID
                                )
                            }
                        }
                        contentOptions.requestedPath = pathManagerDir
                    }
                    val psPublishedEditionContentsModelItemUrl: String? =
                        psPublishedEditionContentsModelItem.url

                    // Zip items are fetched without a saved record, then copied out of the content
                    // manager's temporary location before processDownloadedItem unzips them.
                    if (psPublishedEditionContentsModelItemUrl?.endsWith(".zip") == true) {
                        contentOptions.shouldSaveRecord = false
                        mContentManager?.getZip(
                            psPublishedEditionContentsModelItem.url,
                            contentOptions,
                            object : IContentProgressListener<ZipContent?> {
                                override fun deliverContent(zipContent: ZipContent?) {
                                    try {
                                        // The temporary zip is read through the application's
                                        // content resolver from its location parsed as a URI.
                                        // Without a context, the stream stays null and the item
                                        // fails with ZIP_ERROR.
                                        val context = ReaderManagerInstance.getInstance()
                                            ?.getApplicationContext()
                                        val cr = context?.contentResolver
                                        val zis: InputStream? =
                                            if (context != null && cr != null) {
                                                cr.openInputStream(
                                                    Uri.parse(
                                                        zipContent?.zipLocation
                                                    )
                                                )
                                            } else null

                                        if (zipContent?.fullPath != null) {
                                            val outputFile = File(zipContent.fullPath!!)
                                            // Any earlier file at the target path is removed
                                            // before the copy.
                                            if (outputFile.exists()) {
                                                FileUtils.deleteQuietly(outputFile)
                                            }
                                            if (zis != null) {
                                                // commons-io closes zis after copying, so only the
                                                // failure path below closes it explicitly.
                                                FileUtils.copyInputStreamToFile(zis, outputFile)
                                                try {
                                                    // Deleting the temporary zip is best effort. A
                                                    // failure is logged, and the item still goes on to
                                                    // be unzipped.
                                                    mContentManager?.deleteTempZip(
                                                        zipContent.id.toLong(),
                                                        null
                                                    )
                                                } catch (t: Throwable) {
                                                    Log.e(
                                                        this.javaClass.simpleName,
                                                        "download id was null when attempting to delete the temporary zip",
                                                        t
                                                    )
                                                }
                                                // The copied zip is handed to the shared queue
                                                // listener, which passes it to
                                                // processDownloadedItem. That path releases the
                                                // permit after unzipping.
                                                mQueueDownloadListener?.deliverContent(zipContent)
                                                return
                                            }
                                        }
                                        // Reached when fullPath or the stream is missing. The
                                        // failure releases the permit through
                                        // processDownloadItemFailed.
                                        zis?.close()
                                        mQueueDownloadListener?.failed(
                                            ContentException(ContentException.Reason.ZIP_ERROR, this.javaClass.simpleName)
                                        )
                                    } catch (e: Exception) {
                                        mQueueDownloadListener?.failed(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
                                    }
                                }

                                // Download failures take the same route as other items, so one
                                // failed zip does not stop the round.
                                override fun failed(e: ContentException?) {
                                    mQueueDownloadListener?.failed(e)
                                }

                                override fun progressUpdate(
                                    url: String,
                                    progress: Int,
                                    downloadState: PSDownloadState?
                                ) {
                                    // no op
                                }
                            })
                    } else if (psPublishedEditionContentsModelItemUrl?.contains("edition.json") == false) {
                        // Non-zip items other than edition.json are fetched preferring the network
                        // and arrive through mQueueDownloadListener.
                        contentOptions.cacheStrategy = "prefer_network"
                        mContentManager?.getBytesFromUrl(
                            psPublishedEditionContentsModelItem.url,
                            contentOptions,
                            mQueueDownloadListener
                        )
                    } else {
                        // Items whose URL is null or contains edition.json are skipped, but their
                        // permit is still returned and the queue advanced so the round can drain.
                        mSemaphore.release()
                        processQueue()
                    }
                }
                return true
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
            mListener?.failed(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
        }

        return false
    }

    /**
     * Reports the item's error and moves on to the next item. The edition-level listener is not
     * told, so a single item failure does not end the download.
     */
    override fun processDownloadItemFailed(contentException: ContentException?): Boolean {
        try {
            ReaderManager.reportError(contentException)
            mSemaphore.release()
            processQueue()
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
            mListener?.failed(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
        }

        return false
    }

    /**
     * Finishes one downloaded item. Zips are unzipped asynchronously and return false straight
     * away, with the permit released in the unzip callbacks. Other items are recorded in the cache
     * and release their permit here.
     */
    override fun processDownloadedItem(content: ByteContent?): Boolean {
        // A null delivery returns without releasing a permit or advancing the queue.
        content ?: return false
        try {
            if (content.url.isNullOrEmpty().not() && content.url?.endsWith(".zip", ignoreCase = true) == true) {
                val zipUri = Uri.parse(content.url)
                zipUri ?: return false
                val unzipperListener: PS_UnZipper.PS_UnZipListener =
                    object : PS_UnZipper.PS_UnZipListener {
                        // Success and error both release the permit, advance the queue and delete
                        // the downloaded zip, so a bad archive loses only its own files and the
                        // round continues.
                        override fun finishedSuccessfully() {
                            Log.d(
                                this.javaClass.simpleName,
                                "unzipped Successfully: $zipUri"
                            )
                            mSemaphore.release()
                            processQueue()
                            FileUtils.deleteQuietly(File(content.fullPath))
                        }

                        override fun unZipError(e: Exception?) {
                            if (PSUtils.isDebug()) {
                                Log.w(this.javaClass.simpleName, "unZipError: $zipUri", e)
                            }
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    this.javaClass.simpleName,
                                    e!!
                                )
                            )
                            mSemaphore.release()
                            processQueue()
                            FileUtils.deleteQuietly(File(content.fullPath))
                        }

                        override fun progressBarUpdate(i: Int) {}
                        override fun setTotal(i: Int) {}
                        override fun setCurrent(i: Int) {}
                        override fun progressBarMax(i: Int) {}
                        override fun finishedEntry(
                            entry: ZipEntry?,
                            outputPath: String?,
                            folder: Boolean,
                        ) {
                            // Entries or output paths that are missing are reported as
                            // FILE_NOT_FOUND and not cached.
                            entry ?: return ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.FILE_NOT_FOUND,
                                    this.javaClass.simpleName
                                )
                            )
                            outputPath ?: return ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.FILE_NOT_FOUND,
                                    this.javaClass.simpleName
                                )
                            )

                            val unzippedUri = Uri.parse(outputPath)

                            if (PSUtils.isDebug()) {
                                Log.d(
                                    this.javaClass.simpleName,
                                    "unzipped ${if (folder) "directory" else "file"}: $unzippedUri"
                                )
                            }

                            // Only file entries named exactly index.html are cached. Because zip
                            // entry names include their folder path, this matches only an
                            // index.html at the archive root.
                            if (!folder) {
                                when (entry.name) {
                                    "index.html" -> {
                                        // The key joins the last segment of the output path with
                                        // the entry name. An output path ending in segment page1
                                        // gives page1/index.html, which is also used as the URL
                                        // and hashed for hashedUrl.
                                        val fileKey = unzippedUri.pathSegments.let {
                                            "${it[it.size - 1]}/${entry.name}"
                                        }

                                        val cachedObject = CachedObject().apply {
                                            key = fileKey
                                            filename = entry.name
                                            hashedUrl = mCacheManager?.getHashedName(fileKey)
                                            url = fileKey
                                            setIsFromZip(true)
                                            setIsFromCache(true)
                                            dirPath = unzippedUri.toString()
                                        }
                                        // Caching results are only logged. A failed cache update
                                        // does not affect the unzip or the queue.
                                        mCacheManager?.updateCache(
                                            cachedObject,
                                            outputPath,
                                            entry.name,
                                            object : CacheDaoListener {
                                                override fun success(cachedObject: CachedObject?) {
                                                    Log.d(
                                                        this.javaClass.simpleName,
                                                        "cached from zip: ${cachedObject?.key}"
                                                    )
                                                }

                                                override fun failure(key: String?, ex: ContentException) {
                                                    Log.w(
                                                        this.javaClass.simpleName,
                                                        "failed to cache from zip: $key"
                                                    )
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }

                // Unzips into contentDir plus the zip's last URL segment, with .zip turned into a
                // slash. A URL ending in group2.zip unzips into contentDir/group2/.
                PS_UnZipper(
                    content.fileName,
                    content.contentDir,
                    Uri.parse(content.contentDir).buildUpon()
                        .appendEncodedPath(zipUri.lastPathSegment?.replace(".zip", "/"))
                        .build().toString(),
                    unzipperListener
                ).unzip()

                // False here means the item is not finished yet; the unzip listener completes it.
                return false
            }
            // Non-zip items are cached under their own URL in the edition's persistent directory,
            // with the hashed URL as the filename.
            if (!TextUtils.isEmpty(content.url) && mPublishedEdition != null) {
                val path = mPathManager?.getPersistentDirFor(
                    mPublishedEdition?.publicationGUID,
                    mPublishedEdition?.editionGUID,
                    mPublishedEdition?.publishedGUID
                )
                val url = content.url
                mCacheManager?.updateCache(
                    CachedObject().apply {
                        this.key = url
                        this.filename = mCacheManager?.getHashedName(url)
                        this.hashedUrl = mCacheManager?.getHashedName(url)
                        this.url = url
                        this.setIsFromCache(true)
                        this.dirPath = path
                    },
                    path,
                    null
                )
            }
            // The permit is released only after the cache update, so it stays held for the whole
            // item. An empty URL or missing edition skips the cache step but still frees the
            // permit.
            mSemaphore.release()
            processQueue()
        } catch (th: Throwable) {
            // A throw here is reported to the listener as an edition failure.
            val contentException = ContentException(
                ContentException.Reason.EXCEPTION,
                this.javaClass.simpleName,
                th
            )
            ReaderManager.reportError(contentException)
            mListener?.failed(contentException)
        }

        return false
    }

    /**
     * Starts the download batches from the stack of content items to download.
     * @return true to indicate the progress is not cancelled OR false if the process has cancelled.
     */
    override fun processQueue(): Boolean {
        try {
            if (isInProgress.get()) {
                if (mDownloadQueue != null) {
                    when {
                        mDownloadQueue?.isEmpty() == false -> {
                            // Full batches take every free permit and start one item per permit.
                            // With 4 permits free and 10 queued, 4 items start, and each later
                            // completion frees one permit and starts one more.
                            if (mDownloadQueue?.size!! >= BATCH_SIZE) {
                                while (mSemaphore.tryAcquire()) {
                                    processBatch()
                                }
                            } else {
                                // With fewer than BATCH_SIZE items left, each call starts one
                                // item, taking a permit if one is free.
                                mSemaphore.tryAcquire()
                                processBatch()
                            }
                        }
                        // Each finished or failed item releases its permit before calling
                        // processQueue, so this branch runs on the completion that leaves at most
                        // one permit taken and nothing left to pop. The hasDownloaded flags are
                        // only ever set to true, so each stage callback fires at most once per
                        // instance.
                        mSemaphore.availablePermits() >= BATCH_SIZE - 1 -> {
                            // Queue is drained and at most one permit is still held.
                            when {
                                // After the first round, the groups not yet fetched become the
                                // second round. With zips 0 to 3 and the default groups, the
                                // remaining list becomes ["2", "3"], in the order those zips first
                                // appear in the content list.
                                !hasDownloadedFirstGroup -> {
                                    hasDownloadedFirstGroup = true
                                    mListener?.firstStageComplete(mPublishedEditionContentModel)
                                    val remainingGroups = mPublishedEditionContentModel
                                        ?.filter { model ->
                                            mCurrentDownloadGroups?.contains("${model.zip}") != true
                                        }
                                        ?.groupBy { model ->
                                            "${model.zip}"
                                        }
                                        ?.keys
                                        ?.toCollection(ArrayList())

                                    // If every group was in the first round, the second stage is
                                    // reported at once, since there is nothing more to queue.
                                    if (remainingGroups.isNullOrEmpty()) {
                                        if (!hasDownloadedSecondGroup) {
                                            hasDownloadedSecondGroup = true
                                            mListener?.secondStageComplete(this.javaClass)
                                        }
                                    } else {
                                        // Replaces mCurrentDownloadGroups and the queue. When this
                                        // round drains, hasDownloadedFirstGroup is already true,
                                        // so the branch below reports the second stage.
                                        downloadPublishedEditionFileGroups(remainingGroups)
                                    }
                                }
                                !hasDownloadedSecondGroup -> {
                                    hasDownloadedSecondGroup = true
                                    mListener?.secondStageComplete(this.javaClass)
                                }
                            }
                        }
                        else -> {
                            //Do nothing
                        }
                    }
                }

                // Also reached when the queue is drained but two or more permits are still held.
                // In that case nothing happens until a later completion calls back in.
                return true
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
            mListener?.failed(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    th
                )
            )
        }

        return false
    }

    /**
     * Stops the download by turning isInProgress off, then drops the managers, queue, counters and
     * listener. Completions that arrive later can still release permits, but processQueue starts
     * nothing once the flag is off, and null managers turn cache updates into no-ops.
     */
    override fun cancelDownload(): Boolean {
        try {
            isInProgress.set(false)
            mCurrentDownloadGroups = null
            mPublishedEditionContentModel = null
            mPathManager = null
            mQueueDownloadListener = null
            mContentManager = null
            mParserManager = null
            mCacheManager = null
            mDownloadQueue = null
            mDownloadQueueOriginalSize = 0
            mTotalProgress = 0
            mPublishedEdition = null
            mListener = null
            return true
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }

        return false
    }

    companion object {
        /**
         * Permit count for the semaphore and the queue size at which processQueue fills every free
         * permit. One less than this is the free-permit level that counts as a drained round.
         */
        protected const val BATCH_SIZE = 4
    }
}
