/*
 * Adapts a list of ReaderEdition items into newsstand rows, supplying thumbnail paths and URLs,
 * titles and dates, and driving each row's download button through download, progress, cancel and
 * delete. A button click runs handleDownloadButtonClick, which checks network rules and calls
 * onHandleDownload; that checks access and calls downloadEdition. downloadEdition keeps one
 * progress listener per edition guid in mDownloadListeners and an ArchiveDownloadPacket per
 * listener in mDownloadListenersMap, holding the row position and view holder. The listener's
 * callbacks feed onContentProgressed, onContentDownloaded and onContentException, which update
 * mDownloadProgress, merge results into items and post row refreshes through mHandler. Deletes
 * mark the guid DELETING in mItemState until the edition manager's remove callback clears it.
 */
package com.sollario.readerui.component.adapter

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager.IContentListener
import com.sollario.reader_sdk.component.content.IContentManager.IContentProgressListener
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager.PSDownloadState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.packet.ArchiveDownloadPacket
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder.DatePickerClickListener
import com.sollario.utilities.NetworkUtils
import java.util.Locale

abstract class BasicNewsstandAdapter(clickListener: View.OnClickListener,
                                     mBlockedClickListener: View.OnClickListener? = null,
                                     datePickerListener: DatePickerClickListener? = null
) : BasicDownloadableContentAdapter<ReaderEdition, ArchiveDownloadPacket>(
        clickListener,
        mBlockedClickListener,
        datePickerListener
) {

    /**
     * Thumbnails go to a "thumbnails" temp directory under the edition's publication id, or a
     * shared one when no edition is given; any failure is reported and yields an empty path.
     */
    override fun getImagePath(content: ReaderEdition?): String {
        return try {
            if (content != null) {
                ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(content.publicationId, "thumbnails")
            } else {
                ReaderManagerInstance.getInstance().getPathManager().getTempDirFor("thumbnails")
            }
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(
                ce
            )
            ""
        }
    }

    /**
     * Builds the image endpoint for the edition's "first" page at mImageHeight, passing
     * lastModified (0 when the edition is null); errors are reported and give an empty URL.
     */
    override fun getImageUrl(content: ReaderEdition?): String {
        return try {
            ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(
                    content?.id,
                    "first",
                    mImageHeight,
                    content?.lastModified ?: 0
            ).toString()
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(
                ce
            )
            ""
        }
    }

    /**
     * With usePublicationNameInAdapters on, the title comes from the publication matched in
     * mPublicationsMap, falling back to the edition's publicationName and then its name.
     * Otherwise, or when a matched entry is null, the edition name is used. If anything throws,
     * the error is reported and the display name is returned.
     */
    override fun getTitle(content: ReaderEdition?): String? {
        if (content != null) {
            try {
                if (NewsstandManager.usePublicationNameInAdapters) {
                    if (!TextUtils.isEmpty(content.publicationId)) {
                        if (mPublicationsMap == null) {
                            return content.publicationName ?: content.name
                        }

                        // publications are keyed by lower-cased id
                        val publicationKey = content.publicationId.lowercase(Locale.getDefault())

                        // An id with no entry in the map falls back to the edition's own names,
                        // not to the plain name at the end.
                        if (!mPublicationsMap!!.containsKey(publicationKey)) {
                            return content.publicationName ?: content.name
                        }

                        val publication = mPublicationsMap?.get(publicationKey)

                        if (publication != null) {
                            return publication.publicationName
                        }
                    } else {
                        return content.publicationName ?: content.name
                    }
                }

                return content.name
            } catch (e: Throwable) {
                val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
                ce.internalException = e
                NewsstandManager.reportError(
                    ce
                )
            }
        }

        // Reached only for a null edition or after an exception; a null edition or display name
        // gives an empty string.
        return content?.displayName ?: return ""
    }

    /**
     * Shows the formatted edition date, or the formatted name when the date is empty, for example
     * an edition with no date but a date-like name; a null edition or an error gives "".
     */
    override fun getSubTitle(content: ReaderEdition?): String? {
        return if (content != null) {
            try {
                getFormattedDate(if (!TextUtils.isEmpty(content.date)) content.date else content.name)
            } catch (e: Throwable) {
                val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
                ce.internalException = e
                NewsstandManager.reportError(
                    ce
                )
                ""
            }

        } else {
            ""
        }
    }

    /**
     * Sets a bound row's button from the edition manager and the adapter's own maps. An active
     * download shows progress once a percentage is cached in mDownloadProgress, otherwise a
     * working state. An idle edition shows complete or not downloaded, or working while a delete
     * is pending.
     */
    override fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: ReaderEdition?) {
        try {
            if (contentViewHolder?.mDownloadsBtn != null && content != null) {
                if (ReaderManagerInstance.getInstance().editionManager.isInProgress(content)) {
                    if (mDownloadProgress != null && mDownloadProgress!!.containsKey(content.editionGuid)) {
                        contentViewHolder.mDownloadsBtn?.setIsDownloading()
                        val progress = mDownloadProgress?.get(content.editionGuid)

                        if (progress != null) {
                            contentViewHolder.mDownloadsBtn?.updateProgress(progress)
                        }
                    } else {
                        contentViewHolder.mDownloadsBtn?.setShowWorking()
                    }

                    // Passing false re-attaches this adapter's listener to the running download
                    // without starting a new one, so a rebound row keeps receiving progress.
                    onHandleDownload(contentViewHolder, false)
                } else {
                    // With no pending state the download flag decides the icon; a DELETING entry
                    // keeps the spinner until onHandleDelete's callback removes it.
                    if (mItemState?.get(content.editionGuid) == null) {
                        if (content.isDownloaded) {
                            contentViewHolder.mDownloadsBtn?.setDownloadComplete()
                        } else {
                            contentViewHolder.mDownloadsBtn?.setNotDownloaded()
                        }
                    } else if (mItemState?.get(content.editionGuid) == ITEM_STATE.DELETING) {
                        contentViewHolder.mDownloadsBtn?.setShowWorking()
                    }
                }
            }
        } catch (e: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.internalException = e
            NewsstandManager.reportError(
                ce
            )
        }
    }

    /**
     * A click on a downloaded edition deletes it. On one not downloaded it cancels a running
     * download or starts a new one. Starting needs a connection, and Wi-Fi as well when
     * isDownloadOnWifiOnly is set; otherwise onHandleDownloadBlocked is called.
     */
    override fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: ReaderEdition?) {
        if (content != null) {
            try {
                if (!content.isDownloaded) {
                    val manager = ReaderManagerInstance.getInstance().editionManager

                    if (manager.isInProgress(content.editionGuid)) {
                        manager.cancelDownload(content)
                        // Refreshes the row so updateDownloadButtonState redraws it after the
                        // cancel.
                        notifyItemChanged(items!!.indexOf(content))
                    } else {
                        if (NetworkUtils.isConnected(contentViewHolder?.itemView?.context)) {
                            if (ReaderManagerInstance.getInstance().isDownloadOnWifiOnly) {
                                if (!NetworkUtils.isConnectedWifi(contentViewHolder?.itemView?.context)) {
                                    onHandleDownloadBlocked()
                                } else {
                                    contentViewHolder?.let { onHandleDownload(it, true) }
                                }
                            } else {
                                contentViewHolder?.let { onHandleDownload(it, true) }
                            }
                        } else {
                            onHandleDownloadBlocked()
                        }
                    }
                } else {
                    if (mItemState != null) {
                        // Marked before the delete starts so a redraw during removal shows the
                        // working state, not the complete state.
                        mItemState!![content.editionGuid] = ITEM_STATE.DELETING
                    }

                    onHandleDelete(contentViewHolder, content)
                }
            } catch (e: Throwable) {
                val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
                ce.internalException = e
                NewsstandManager.reportError(
                    ce
                )
            }
        }
    }

    /**
     * The row position is read from the item view's tag and the edition from mList at that
     * position. A button press goes ahead only when no other download is running; a call with
     * isButton false always goes ahead.
     */
    override fun onHandleDownload(holder: ContentViewHolder, isButton: Boolean) {
        if (holder != null) {
            try {
                val pos = holder.itemView.getTag(R.id.tag_metaPosition)
                val instance = ReaderManagerInstance.getInstance()
                val manager = instance?.editionManager

                // && binds tighter than ||, so !isButton alone is enough to pass this check.
                if (instance != null && manager != null && !manager.hasDownloadsInProgress() || !isButton) {
                    if (pos is Int) {
                        val edition = mList?.get(pos)
                        if (edition is ReaderEdition) {
                            // Without access, notifyAccessCheckFailure is given a listener whose
                            // success callback still starts the download; a failed check does
                            // nothing further.
                            if (ReaderManagerInstance.getInstance().getSecurityManager().hasAccess("Reader", false, edition.editionGuid, edition.publicationId)) {
                                downloadEdition(holder, isButton, pos, edition)
                            } else {
                                ReaderManagerInstance.getInstance().getSecurityManager().notifyAccessCheckFailure(
                                    ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                                    object : ISecurityCheckListener {
                                        override fun success() {
                                            downloadEdition(holder, isButton, pos, edition)
                                        }

                                        override fun failed(ce: ContentException?) {}
                                    })
                            }
                        }
                    }
                } else if (isButton) {
                    // Only reached for button presses while another download is running, so only
                    // one user-started download runs at a time.
                    PSUtils.displayToast(
                        holder.itemView.context,
                        holder.itemView.context.getString(R.string.error_download_multiple_disabled)
                    )
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, TAG, e)
                )
            }
        }
    }

    /**
     * Reuses the listener already stored for this edition guid or creates and stores one, so
     * repeated calls for the same edition share one callback object. The packet tied to that
     * listener is refreshed with the current edition, position and holder, so callbacks update the
     * row now showing it.
     */
    override fun downloadEdition(holder: ContentViewHolder, isButton: Boolean, tag: Int, edition: ReaderEdition) {
        try {
            var listener = mDownloadListeners?.get(edition.getEditionGuid()) as IContentProgressListener<IContent>?

            if (listener == null) {
                listener = object : IContentProgressListener<IContent> {
                    override fun deliverContent(content: IContent) {
                        try {
                            onContentDownloaded(content, this)
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
                            )
                        }
                    }

                    override fun failed(ce: ContentException) {
                        // Unlike the other two callbacks this one has no try block here;
                        // onContentException catches its own errors.
                        onContentException(ce, this)
                    }

                    override fun progressUpdate(url: String?, progress: Int, state: PSDownloadState) {
                        try {
                            onContentProgressed(url, progress, state, this)
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
                            )
                        }
                    }
                }

                mDownloadListeners?.put(edition.getEditionGuid(), listener)
            }

            // Packets are keyed by listener, so later callbacks can recover the edition and holder
            // from the listener alone.
            var viewOrder = mDownloadListenersMap?.get(listener)

            if (viewOrder == null) {
                viewOrder = ArchiveDownloadPacket()
            }

            viewOrder.apply {
                content = edition
                position = tag
                progressListener = listener
                viewHolder = holder
            }

            mDownloadListenersMap?.put(listener, viewOrder)

            // A button press asks the edition manager for the edition on a PSThreadManager worker
            // and shows the working state at once. The other path only subscribes to a download
            // that is already running.
            if (isButton) {
                PSThreadManager.getInstance().submit {
                    try {
                        ReaderManagerInstance.getInstance().editionManager.get(edition, listener)
                    } catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, TAG, e)
                        )
                    }
                }

                holder.mDownloadsBtn?.setShowWorking()
            } else {
                ReaderManagerInstance.getInstance().editionManager.addDownloadListener(edition.getEditionGuid(), listener)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
            )
        }
    }

    /**
     * Shows working, then asks the edition manager to remove the edition by guid. Success clears
     * the DELETING mark and refreshes the row through deletionCompleted. Failure clears the mark
     * and restores the complete state on the button.
     */
    override fun onHandleDelete(holder: ContentViewHolder?, content: ReaderEdition?) {
        if (holder != null && content != null) {
            try {
                holder.mDownloadsBtn?.setShowWorking()

                ReaderManagerInstance.getInstance().editionManager?.remove(content.editionGuid, object : IContentListener<PageCollection?> {
                    override fun deliverContent(pageCollection: PageCollection?) {
                        try {
                            mItemState?.remove(content.editionGuid)
                            deletionCompleted(content)
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
                            )
                        }
                    }

                    override fun failed(ce: ContentException?) {
                        try {
                            mItemState?.remove(content.editionGuid)
                            holder.mDownloadsBtn?.setDownloadComplete()
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
                            )
                        }
                    }
                })
            } catch (e: Throwable) {
                ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, TAG, e)
                )
            }
        }
    }

    /**
     * Finds the row whose guid matches case-insensitively, puts the given edition in its place and
     * posts a refresh of that row through mHandler; no match changes nothing.
     */
    override fun deletionCompleted(content: ReaderEdition?) {
        try {
            if (content != null) {
                var position = -1
                if (items != null) {
                    for (i in items!!.indices) {
                        val item = items!![i]
                        if (item?.editionGuid?.equals(content.editionGuid, ignoreCase = true) == true) {
                            position = i
                            break
                        }
                    }
                }
                if (position != -1) {
                    if (items != null) {
                        items!![position] = content
                    }
                    mHandler.post {
                        notifyItemChanged(position)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
            )
        }
    }

    /**
     * Called when a download delivers its content. The listener is removed for the guid, and the
     * matching list item is merged with the downloaded data and handed to
     * contentManager.insertEdition. The row refresh is posted through mHandler.
     */
    protected open fun onContentDownloaded(content: IContent, listener: IContentProgressListener<IContent>) {
        try {
            if (content is ReaderEdition) {
                val guid = content.editionGuid
                removeArchiveListeners(guid, listener)

                var position = -1
                if (items != null) {
                    for (i in items!!.indices) {
                        val item = items!![i]
                        if (item?.editionGuid?.equals(guid, ignoreCase = true) == true) {
                            position = i
                            break
                        }
                    }
                }

                if (position != -1) {
                    val original = items!![position]
                    val name = original?.publicationName

                    // mergeWith may replace publicationName, so the value read before the merge is
                    // written back to keep the row's title.
                    original?.mergeWith(content)
                    original?.publicationName = name

                    if (items != null) {
                        items!![position] = original
                    }

                    ReaderManagerInstance.getInstance().contentManager.insertEdition(original, null)

                    mHandler.post {
                        notifyItemChanged(position)
                    }
                }
            }

            if (PSUtils.isDebug()) {
                Log.d(TAG, "Downloaded and unzipped: " + content.url)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
            )
        }
    }

    /**
     * On failure, the edition and row are recovered from the listener's packet, the listeners are
     * removed, and a refresh is posted so updateDownloadButtonState redraws the button from the
     * manager's state. A listener with no packet changes nothing in the list.
     */
    protected open fun onContentException(ce: ContentException, listener: IContentProgressListener<IContent>) {
        try {
            if (mDownloadListenersMap != null) {
                val viewOrder = mDownloadListenersMap?.get(listener)

                if (viewOrder != null) {
                    val content = viewOrder.content as ReaderEdition
                    val guid = content.editionGuid

                    removeArchiveListeners(guid, listener)

                    mHandler.post {
                        notifyItemChanged(viewOrder.position)
                    }
                }
            }

            if (PSUtils.isDebug()) {
                // Debug builds also log the error's source and message and show them in a toast.
                val debugMsg = "Source: ${ce.source}${System.lineSeparator()}${ce.error}"
                Log.w(TAG, debugMsg)
                PSUtils.displayToast(ReaderManagerInstance.getInstance().applicationContext, debugMsg)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
            )
        }
    }

    /**
     * Records each percentage in mDownloadProgress by guid, so updateDownloadButtonState can show
     * it when a row is rebound. The packet's holder is updated only when its current position tag
     * still points at an edition with the same guid.
     */
    protected open fun onContentProgressed(url: String?, progress: Int, state: PSDownloadState, listener: IContentProgressListener<IContent>?) {
        try {
            if (mDownloadListenersMap != null) {
                val viewOrder = listener?.let { mDownloadListenersMap?.get(it) }

                if (viewOrder != null) {
                    val content = viewOrder.content as ReaderEdition
                    val guid = content.editionGuid

                    mDownloadProgress?.put(guid, progress)

                    val holder = viewOrder.viewHolder

                    if (holder is ContentViewHolder) {
                        val pos = holder.itemView.getTag(R.id.tag_metaPosition)
                        if (pos is Int) {
                            val edition = mList?.get(pos)
                            if (edition != null) {
                                val caught = edition.editionGuid
                                // The holder may have been rebound to another row since the
                                // download started; this check stops one edition's progress from
                                // showing on another.
                                if (caught.contentEquals(guid)) {
                                    if (holder.mDownloadsBtn != null) {
                                        // QUEUED shows the working state; any other state shows
                                        // the progress bar at this percentage, for example 40 for
                                        // 40%.
                                        if (state == PSDownloadState.QUEUED) {
                                            holder.mDownloadsBtn?.setShowWorking()
                                        } else {
                                            holder.mDownloadsBtn?.setIsDownloading()
                                            holder.mDownloadsBtn?.updateProgress(progress)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (PSUtils.isDebug()) {
                Log.d(TAG, "$url, Downloading: $progress%")
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
            )
        }
    }
}
