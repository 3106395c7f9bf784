/*
 * Shows a list of archived published editions, each with a download button that can start, cancel
 * or delete that edition through the SDK's published editions manager. A click goes to
 * handleDownloadButtonClick, which picks cancel, download or delete. A download passes through
 * onHandleDownload, which checks access, and then through downloadEdition, which checks the
 * network. downloadEdition keeps one progress listener per publishedGUID in mDownloadListeners and
 * one packet per listener in mDownloadListenersMap; the packet holds the content, the position and
 * the view holder. Listener callbacks reach onContentProgressed, which updates a button only if
 * its holder still shows that edition, and clearListeners unregisters and empties both maps.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.model.FeedEditionArchivePacket
import com.sollario.psreadersdkcontainer.model.NoInternetModel
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager.PSDownloadState
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.BasicDownloadableContentAdapter
import com.sollario.readerui.component.model.NoItemsModel
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.LoadingContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import java.util.HashMap

/**
 * The layout parameters default to the no-shadow archive layouts and are copied into overridable
 * properties below. mPublicationModel supplies the publication GUID for access checks in
 * onHandleDownload.
 */
open class FeedEditionArchiveAdapter(
    archiveLayout: Int = R.layout.ps_item_archive_noshadow,
    archiveLoadingLayout: Int = R.layout.ps_item_archive_loading_noshadow,
    archiveZeroLayout: Int = R.layout.ps_item_archivezero_noshadow,
    archiveZeroLoadingLayout: Int = R.layout.ps_item_archivezero_loading_noshadow,
    noItemsLayout: Int = R.layout.ps_item_noitems,
    noInternetLayout: Int = R.layout.ps_item_nointernet,
    clickListener: View.OnClickListener,
    mBlockedClickListener: View.OnClickListener? = null,
    protected open val mPublicationModel: PublicationModel?
): BasicDownloadableContentAdapter<IBrowsable, FeedEditionArchivePacket>(clickListener, mBlockedClickListener) {

    /**
     * When true, getSubTitle returns displayName, else name, else the raw date string, and does
     * not parse or reformat the date.
     */
    var archiveDateAsEditionName: Boolean = false
    /**
     * Searched by editionGuid in updateDownloadButtonState, both to find a row position and to
     * fall back on PageCollection.isDownloaded; when it is null, the position is -1 and the button
     * shows not downloaded.
     */
    var mCurrentEditions: List<PageCollection>? = null
    /**
     * Keyed by publishedGUID, it marks editions whose "downloaded" toast has already been shown,
     * so secondStageComplete shows it only once; downloadEdition removes the key so that a new
     * download can show it again.
     */
    protected open val mNotifiedEditions: HashMap<String, Boolean> = HashMap()
    /**
     * The six layout properties below are read by getLayout for the matching view types, and
     * subclasses can override or reassign them.
     */
    protected open var archiveLayout: Int = archiveLayout
    protected open var archiveLoadingLayout: Int = archiveLoadingLayout
    protected open var archiveZeroLayout: Int = archiveZeroLayout
    protected open var archiveZeroLoadingLayout: Int = archiveZeroLoadingLayout
    protected open var noItemsLayout: Int = noItemsLayout
    protected open var noInternetLayout: Int = noInternetLayout

    /**
     * Reads the archive thumbnail height dimension in pixels from the application resources and
     * returns it as a string.
     */
    override fun getImageHeight(): String {
        return ReaderManagerInstance.getInstance()?.getApplicationContext()?.resources?.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_archive_imageHeight).toString()
    }

    /**
     * The content argument is not used: every thumbnail goes to the same "thumbnails" temp
     * directory.
     */
    override fun getImagePath(content: IBrowsable?): String {
        return ReaderManagerInstance.getInstance().getPathManager().getTempDirFor("thumbnails")
    }

    /**
     * Chooses one of three actions for a PublishedEdition; any other content is ignored. If a
     * download is running, it is cancelled and the row is refreshed. If isEditionDownloaded
     * returns null, the edition is downloaded when online, otherwise the blocked handler runs. In
     * every other case the item is marked DELETING and deleted.
     */
    override fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: IBrowsable?) {
        try {
            if(content is PublishedEdition) {
                val isInProgress = SdkManagerInstance.instance?.publishedEditionsManager?.getDownloadsManager()?.isDownloadInProgress(content.publishedGUID)
                if(isInProgress == true) {
                    SdkManagerInstance.instance?.publishedEditionsManager?.getDownloadsManager()?.cancelDownload(content, true)
                    notifyItemChanged(getItems().indexOf(content))
                } else {
                    val downloaded = SdkManagerInstance.instance?.publishedEditionsManager?.isEditionDownloaded(content.editionGUID)
                    // A null result means not downloaded, and it also comes back null when no SDK
                    // instance exists, so that case also leads to a download attempt.
                    if (downloaded == null) {
                        if (NetworkUtils.isConnected(contentViewHolder?.itemView?.context)) {
                            // isButton is true, so downloadEdition starts a new download instead
                            // of only attaching to one already running.
                            contentViewHolder?.let { onHandleDownload(it, true) }
                        } else {
                            blockedClickHandler?.invoke()
                        }
                    } else {
                        content.editionGuid?.let {
                            mItemState?.put(
                                it,
                                BasicContentAdapter.ITEM_STATE.DELETING
                            )
                        }
                        onHandleDelete(contentViewHolder, content)
                    }
                }
            }
        } catch (e: Throwable) {
            // Errors are wrapped in a ContentException with Reason.EXCEPTION and reported, not
            // rethrown, so a failing click never crashes the list.
            var ex = ContentException(
                ContentException.Reason.EXCEPTION, TAG
            )
            ex.setInternalException(e)
            NewsstandManager.reportError(ex)
        }
    }

    /**
     * Sets the button in priority order: complete if the SDK reports the edition downloaded;
     * reattached through downloadEdition if a download is in progress; otherwise it goes by the
     * matching PageCollection's isDownloaded flag, and shows not downloaded when no collection
     * matches.
     */
    override fun updateDownloadButtonState(
        contentViewHolder: ContentViewHolder?,
        content: IBrowsable?
    ) {
        try {
            if(content is PublishedEdition) {
                val downloadedEdition =
                    SdkManagerInstance.instance?.publishedEditionsManager?.isEditionDownloaded(
                        content.editionGUID
                    )
                val isInProgress =
                    SdkManagerInstance.instance?.publishedEditionsManager?.getDownloadsManager()?.isDownloadInProgress(
                        content.publishedGUID
                    )
                if (downloadedEdition != null) {
                    contentViewHolder?.mDownloadsBtn?.setDownloadComplete()
                } else {
                    if (isInProgress == true) {
                        if(contentViewHolder != null) {
                            // The position stays -1 if mCurrentEditions is null or has no match.
                            // For example, with editions [A, B, C] and content B it becomes 1, and
                            // that value is stored in the packet.
                            var position = -1
                            mCurrentEditions?.let {
                                for (x in it.indices) {
                                    val collection = it.get(x)
                                    if (collection.editionGuid == content.editionGuid) {
                                        position = x
                                        break
                                    }
                                }
                            }
                            // Passing isButton as true means this call also goes through
                            // downloadPublishedEdition and marks the button as working.
                            downloadEdition(contentViewHolder, true, position, content)
                        }
                    } else {
                        var collection: PageCollection? = null;
                        mCurrentEditions?.let {
                            collection = it.firstOrNull { it.editionGuid == content.editionGuid }
                        }
                        // The elvis branch covers a null collection, whether there was no list or
                        // no matching GUID.
                        collection?.let {
                            if(it.isDownloaded)
                                contentViewHolder?.mDownloadsBtn?.setDownloadComplete()
                            else
                                contentViewHolder?.mDownloadsBtn?.setNotDownloaded()
                        } ?: contentViewHolder?.mDownloadsBtn?.setNotDownloaded()
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Shows the working state, then deletes by editionGUID. On complete the button shows not
     * downloaded; on failure it goes back to complete, since the edition is still there. Content
     * that is not a PublishedEdition sends a null GUID.
     */
    override fun onHandleDelete(holder: ContentViewHolder?, content: IBrowsable?) {
        try {
            holder?.mDownloadsBtn?.setShowWorking()
            SdkManagerInstance.instance?.publishedEditionsManager?.deleteEdition(
                holder?.itemView?.context,
                (content as? PublishedEdition)?.editionGUID,
                object : Listeners.CompleteFailedListener {
                    override fun complete() {
                        holder?.mDownloadsBtn?.setNotDownloaded()
                    }

                    override fun failed() {
                        holder?.mDownloadsBtn?.setDownloadComplete()
                    }
                })
        } catch (e: Throwable) {
            var ex = ContentException(
                ContentException.Reason.EXCEPTION, TAG
            )
            ex.setInternalException(e)
            NewsstandManager.reportError(ex)
        }
    }

    /**
     * Reads the adapter position stored under tag_metaPosition on the item view and looks up the
     * content in mList. A tag that is not an Int, or content that is not a PublishedEdition, does
     * nothing. Without "Reader" access for the edition, the security manager is told
     * INVALID_ACCESS, and the download goes ahead only if its listener then reports success; a
     * failure is ignored.
     */
    override fun onHandleDownload(holder: ContentViewHolder, isButton: Boolean) {
        if (holder != null) {
            try {
                val tag = holder.itemView.getTag(R.id.tag_metaPosition)
                if (tag is Int) {
                    val content: IBrowsable? = mList?.get(tag)
                    if (content is PublishedEdition) {
                        val security = ReaderManagerInstance.getInstance().getSecurityManager()
                        if (security.hasAccess("Reader", content.editionGuid, if (mPublicationModel != null) mPublicationModel?.pubGuid else null)) {
                            downloadEdition(holder, isButton, tag as Int, content)
                        } else {
                            security.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object : ISecurityCheckListener {
                                override fun success() {
                                    downloadEdition(holder, isButton, tag as Int, content)
                                }
                                override fun failed(exception: ContentException?) {
                                }
                            })
                        }
                    }
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            }
        }
    }

    /**
     * A download runs only when the device is connected and either Wi-Fi-only is explicitly false
     * or Wi-Fi is active. If no SDK instance exists, the Wi-Fi-only check is not false, so Wi-Fi
     * is needed. For example, a connection on mobile data with Wi-Fi-only set to true leads to
     * onHandleDownloadBlocked.
     */
    override fun downloadEdition(holder: ContentViewHolder, isButton: Boolean, position: Int, content: IBrowsable) {
        try {
            if (NetworkUtils.isConnected(holder.itemView.context)) {
                if (SdkManagerInstance.instance?.shouldDownloadOnWifiOnly() == false || NetworkUtils.isConnectedWifi(holder.itemView.context)) {
                    if (content is PublishedEdition) {
                        val pubGuid = content.publishedGUID;
                        pubGuid?.let {
                            // Clearing the notified flag lets the "downloaded" toast show again
                            // when this new download finishes.
                            mNotifiedEditions.remove(pubGuid)
                            // Drops the content manager's stored page-type hashes for this edition
                            // before it is downloaded again.
                            SdkManagerInstance.instance?.getReaderManager()?.getContentManager()?.removeEditionHashesForPageType(content.editionGuid)
                            // One listener is reused per publishedGUID, so repeated calls do not
                            // register duplicates with the SDK. Each callback passes the listener
                            // itself, so onContentProgressed can find its packet.
                            var progressListener = mDownloadListeners?.get(pubGuid) as? IPublishedEditionListener;
                            if (progressListener == null) {
                                progressListener = object: IPublishedEditionListener {
                                    // The file list arriving is taken as the download being
                                    // queued: a "downloading" toast is shown and the button goes
                                    // to QUEUED.
                                    override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                                        PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.downloadManager_downloadingEdition))
                                        onContentProgressed(pubGuid, -1, -1, PSEditionManager.PSDownloadState.QUEUED, this)
                                    }

                                    override fun failed(ex: ContentException?) {
                                        onContentProgressed(pubGuid, -1, -1, PSEditionManager.PSDownloadState.FAILURE, this)
                                    }

                                    override fun firstStageComplete(pubEditionContents: PublishedEditionContentModel?) {
                                    }

                                    // Progress is reported as ad counts (adCurrent of adTotal);
                                    // the page counts are not used.
                                    override fun progressUpdate(editionGuid: String, pageCurrent: Int, pageTotal: Int, adCurrent: Int, adTotal: Int) {
                                        onContentProgressed(pubGuid, adCurrent ,adTotal, PSEditionManager.PSDownloadState.DOWNLOADING, this)
                                    }

                                    // Marks the button complete and shows the "downloaded" toast
                                    // only the first time for this publishedGUID.
                                    override fun secondStageComplete(downLoadClass: Class<out IPublishedEditionDownloader>) {
                                        onContentProgressed(pubGuid, -1, -1, PSEditionManager.PSDownloadState.COMPLETED, this)
                                        if (!mNotifiedEditions.containsKey(pubGuid)) {
                                            mNotifiedEditions.put(pubGuid, true);
                                            PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.downloadManager_downloadedEdition))
                                        }
                                    }
                                }

                                mDownloadListeners?.put(pubGuid, progressListener)
                            }

                            // The packet is reused per listener, and its fields are overwritten on
                            // every call, so the most recent holder and position receive later
                            // progress.
                            var listenerPacket = mDownloadListenersMap?.get(progressListener)
                            if (listenerPacket == null) {
                                listenerPacket = FeedEditionArchivePacket()
                            }
                            listenerPacket.content = content
                            listenerPacket.position = position
                            listenerPacket.progressListener = progressListener
                            listenerPacket.viewHolder = holder

                            mDownloadListenersMap?.put(progressListener, listenerPacket)
                            // isButton true starts the download and shows the working state; false
                            // only adds the listener to a download the downloads manager already
                            // has.
                            if (isButton) {
                                SdkManagerInstance.instance?.publishedEditionsManager?.downloadPublishedEdition(content, progressListener)
                                holder.mDownloadsBtn?.setShowWorking()
                            } else {
                                SdkManagerInstance.instance?.publishedEditionsManager?.getDownloadsManager()?.addListener(pubGuid, progressListener)
                            }
                        }
                    }
                    // Returning here skips the blocked handler even when the content was not a
                    // PublishedEdition or its publishedGUID was null.
                    return
                }
            }
            // No connection, or Wi-Fi only downloads are enabled without Wi-Fi
            onHandleDownloadBlocked()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Finds the packet for the listener and records the progress in mDownloadProgress under the
     * publishedGUID. The button is changed only if the packet's holder is still bound, through its
     * position tag, to an edition with the same publishedGUID, so a recycled holder never shows
     * another edition's state. QUEUED shows working, FAILURE not downloaded, COMPLETED complete,
     * and any other state shows the progress. The url argument is used only in the debug log.
     */
    protected open fun onContentProgressed(url: String?, progress: Int, total: Int = -1, state: PSDownloadState, listener: IPublishedEditionListener?){
        try {
            if (mDownloadListenersMap != null) {
                var packet = listener?.let { mDownloadListenersMap?.get(it) }
                if (packet != null) {
                    // A packet with no content throws here, and the catch below reports the error.
                    val content = packet.content!!
                    val pubGuid = (content as PublishedEdition).publishedGUID;
                    pubGuid?.let {
                        if (mDownloadProgress != null) {
                            mDownloadProgress?.put(pubGuid, progress)
                        }
                        val viewHolder = packet.viewHolder
                        if (viewHolder is ContentViewHolder) {
                            val tag = viewHolder.itemView.getTag(R.id.tag_metaPosition)
                            if (tag is Int) {
                                val content: IBrowsable? = mList?.get(tag)
                                if (content is PublishedEdition) {
                                    if (content.publishedGUID.contentEquals(pubGuid)) {
                                        if (viewHolder.mDownloadsBtn != null) {
                                            when(state) {
                                                PSDownloadState.QUEUED -> viewHolder.mDownloadsBtn?.setShowWorking()
                                                PSDownloadState.FAILURE -> viewHolder.mDownloadsBtn?.setNotDownloaded()
                                                PSDownloadState.COMPLETED -> viewHolder.mDownloadsBtn?.setDownloadComplete()
                                                else -> {
                                                    viewHolder.mDownloadsBtn?.setIsDownloading()
                                                    // For example, progressUpdate with adCurrent 3 and
                                                    // adTotal 10 reaches this line as updateProgress(3,
                                                    // 10).
                                                    viewHolder.mDownloadsBtn?.updateProgress(progress, total)
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (PSUtils.isDebug()) Log.d(
                TAG,
                url + ", Downloading: " + progress + "%"
            )
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Nothing more to do: the callbacks in onHandleDelete already set the button.
     */
    override fun deletionCompleted(content: IBrowsable?) {
    }

    /**
     * After the base bind with payloads, the image of a loading holder in a NoInternetModel row
     * gets mBlockedClickListener, so tapping it runs the blocked action.
     */
    override fun onBindViewHolder(holder: ContentViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        try {
            if (getItems()?.get(position) is NoInternetModel) {
                if (holder is LoadingContentViewHolder) {
                    holder.mImageView?.setOnClickListener(mBlockedClickListener);
                }
            }
        } catch (e: Throwable) {
            var ex = ContentException(
                ContentException.Reason.EXCEPTION, TAG
            )
            ex.setInternalException(e)
            NewsstandManager.reportError(ex)
        }
    }

    /**
     * NoItemsModel rows skip the base bind entirely. Other rows get the primary font, bold at
     * position 0 and normal elsewhere; the normal style is set explicitly because holders are
     * recycled between positions. Font errors are only printed.
     */
    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        if (getItems()?.get(position) !is NoItemsModel) {
            super.onBindViewHolder(holder, position)

            try {
                val robotoBold = ResourcesCompat.getFont(
                    holder.itemView.context,
                    R.font.primary
                )
                holder.text?.apply {
                    setTypeface(robotoBold, if(position == 0)Typeface.BOLD else Typeface.NORMAL)
                }
                holder.subText?.apply {
                    setTypeface(robotoBold, if(position == 0)Typeface.BOLD else Typeface.NORMAL)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Maps view types from getItemViewType to layouts. Type 3 always uses the pullout layout and
     * cannot be set through the constructor; unknown types go to the base class.
     */
    override fun getLayout(viewType: Int): Int {
        when(viewType) {
            0 -> {return archiveZeroLayout}
            1 -> {return archiveLayout}
            2 -> {return archiveLoadingLayout}
            3 -> {return R.layout.ps_item_archive_pullout}
            7 -> {return archiveZeroLoadingLayout}
            9 -> {return noItemsLayout}
            10 -> {return noInternetLayout}
            else -> {
                return super.getLayout(viewType)
            }
        }
    }

    /**
     * Only position 0 gets special types: 10 for no internet, 9 for no items, 7 when mLoadingItem
     * is 0, otherwise 0. For example, a normal first edition with mLoadingItem at 5 is type 0 and
     * uses archiveZeroLayout. Other positions are 3 for a TemplatePullout, otherwise the base
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            if (getItems()?.get(position) is NoInternetModel) {
                return 10
            } else if (getItems()?.get(position) is NoItemsModel) {
                return 9
            } else if (mLoadingItem == 0) {
                return 7
            } else {
                return 0
            }
        } else {
            if (getItems()?.get(position) is TemplatePullout) {
                return 3
            } else {
                return super.getItemViewType(position)
            }
        }
    }

    /**
     * The title and subtitle are the same text.
     */
    override fun getTitle(content: IBrowsable?): String? {
       return getSubTitle(content)
    }

    /**
     * Order of preference: the custom name if the content asks for it; then the
     * archiveDateAsEditionName chain; then the date parsed with mInputDateFormat and formatted
     * with mOutputDateFormat. Only a thrown parse error leads to the second format; a null parse
     * result goes straight to displayName.
     */
    override fun getSubTitle(content: IBrowsable?): String? {
        val date = content?.date
        if (content != null && date != null) {
            try {
                if(content.shouldUseCustomName()) {
                    return content.name
                }
                if(archiveDateAsEditionName) {
                    return content.displayName ?: content.name ?: date
                }
                val parsedDate = mInputDateFormat?.parse(date)
                if (parsedDate != null) {
                    return mOutputDateFormat?.format(parsedDate)
                }
            } catch (e: Throwable) {
                try {
                    // Retry with the second input format, dropping anything after " - " and ordinal day suffixes
                    val firstPart = date.split(" - ")[0]
                    val parsedDate = mInputSecondDateFormat?.parse(
                        firstPart.replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 ")
                    )
                    if (parsedDate != null) {
                        return mOutputDateFormat?.format(parsedDate)
                    }
                } catch (ignored: Throwable) {
                }
            }
        }

        // Reached when the content or date is null, when parsing gives null, or when both formats
        // fail.
        return content?.displayName
    }

    /**
     * Uses the content's own image URL if present; otherwise it builds one from the page-number
     * image endpoint with the content id, mImageHeight and the last-modified time (0 if absent).
     * On error it returns an empty string.
     */
    override fun getImageUrl(content: IBrowsable?): String {
        try {
            var url = content?.image
            if (url == null) {
                url = ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(content?.getId(), "1", mImageHeight, content?.getLastModified() ?: 0L).toString()
            }
            return url;
        } catch (e: Throwable) {
            var ex = ContentException(
                ContentException.Reason.EXCEPTION, TAG
            )
            ex.setInternalException(e)
            NewsstandManager.reportError(ex)
        }
        return "";
    }

    /**
     * For each publishedGUID key, removes its listener from the downloads manager and stops the
     * edition-level listening through the packet's PublishedEdition, then empties both maps.
     * Afterwards no listener this adapter registered stays attached, and a later downloadEdition
     * call builds new listeners and packets.
     */
    fun clearListeners() {
        try {
            val entrySet = mDownloadListeners?.keys
            val pubManager = SdkManagerInstance.instance?.publishedEditionsManager
            if (entrySet != null && entrySet.isNotEmpty()) {
                var iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val currentListener = mDownloadListeners?.get(key)
                    if (currentListener is IPublishedEditionListener) {
                        pubManager?.getDownloadsManager()?.removeListener(key!!, currentListener)
                        if (mDownloadListenersMap?.containsKey(currentListener) == true) {
                            val packet = mDownloadListenersMap?.get(currentListener)
                            if (packet != null) {
                                if (packet.content != null && packet.content is PublishedEdition) {
                                    pubManager?.stopListeningForEditionDownload(
                                        packet.content as PublishedEdition?,
                                        currentListener,
                                        null
                                    );
                                }
                            }
                        }
                    }
                }
            }
            mDownloadListenersMap?.clear();
            mDownloadListeners?.clear();
        } catch (e: Throwable) {
            var ex = ContentException(
                ContentException.Reason.EXCEPTION, TAG
            )
            ex.setInternalException(e)
            NewsstandManager.reportError(ex)
        }
    }
}
