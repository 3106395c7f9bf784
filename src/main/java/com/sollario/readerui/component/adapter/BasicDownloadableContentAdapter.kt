/*
 * Base adapter for editions that must download before they open; subclasses supply the actual
 * download start and click handling. Per-edition download state lives in three nullable maps,
 * keyed by edition GUID or by listener object, which freshHashMaps recreates together with the
 * parent's maps and removeArchiveListeners prunes for one edition. The row at mLoadingItem uses
 * view type 2 (loading layout and LoadingContentViewHolder) and every other row uses type 1.
 * getViewHolder builds the holder, copies any custom download icons onto its download button and
 * wires the date picker buttons to the shared listener. Failures in map setup, the blocked handler
 * and listener cleanup are caught and reported rather than thrown.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.LoadingContentViewHolder

/**
 * Optional adapter for content that needs to download before opening
 */
abstract class BasicDownloadableContentAdapter<EDITION_TYPE, PUBLICATION_TYPE>(clickListener:View.OnClickListener,
                                                                               mBlockedClickListener: View.OnClickListener? = null,
                                                                               datePickerListener: ContentViewHolder.DatePickerClickListener? = null) : BasicContentAdapter<EDITION_TYPE>(clickListener, mBlockedClickListener, datePickerListener) {

    protected open var mDownloadProgress: HashMap<String, Int>? = null // Holds information on all archive items downloading and their progress
    protected open var mDownloadListeners: HashMap<String, Any>? = null // Holds the listeners for all archive item downloads
    protected open var mDownloadListenersMap: HashMap<Any, PUBLICATION_TYPE>? = null // Holds the listeners against PUBLICATION types for an easier cleanup

    /**
     * Invoked by onHandleDownloadBlocked; while it is null, a blocked download does nothing.
     */
    open var blockedClickHandler: (() -> Unit)? = null

    abstract fun downloadEdition(holder:ContentViewHolder, isButton:Boolean, tag:Int, edition:EDITION_TYPE)
    abstract fun onHandleDownload(holder:ContentViewHolder, isButton:Boolean)

    /**
     * Calls super first so the parent's maps are reset as well; until this runs the three download
     * maps are null and the ?. calls elsewhere skip them.
     */
    override fun freshHashMaps() {
        super.freshHashMaps()
        try {
            mDownloadListeners = HashMap()
            mDownloadListenersMap = HashMap()
            mDownloadProgress = HashMap()
        } catch (t:Throwable)
        {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    protected open fun onHandleDownloadBlocked() {
        try {
            blockedClickHandler?.invoke()
        } catch (t:Throwable)
        {
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.setInternalException(t)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Progress and listener entries are removed by GUID, but the reverse map is keyed by the
     * listener object, so the caller must pass the same listener instance that was stored.
     */
    protected open fun removeArchiveListeners(editionGUID:String, listener: IContentManager.IContentProgressListener<IContent>) {
        try {
            mDownloadProgress?.remove(editionGUID)
            mDownloadListeners?.remove(editionGUID)
            mDownloadListenersMap?.remove(listener)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Only the row at mLoadingItem gets type 2; for example, with mLoadingItem 5, position 5 gives
     * 2 and positions 0 to 4 give 1.
     */
    override fun getItemViewType(position: Int): Int {

        return if (position == mLoadingItem) {
            2
        } else 1
    }

    override fun getLayout(viewType: Int): Int {

        // Any other type falls back to the parent's layout, although getItemViewType here only
        // produces 1 or 2.
        return when (viewType) {
            1 -> R.layout.ps_item_archive
            2 -> R.layout.ps_item_archive_loading
            else -> super.getLayout(viewType)
        }
    }

    override fun getViewHolder(view:View, viewType: Int): ContentViewHolder {
        // Any type other than 1 gets the loading holder, which is the only one given the
        // blocked-click listener.
        val holder: ContentViewHolder = if (viewType == 1) {
            ContentViewHolder(view, mItemClickListener)
        } else {
            LoadingContentViewHolder(view, mItemClickListener, mBlockedClickListener)
        }

        // Custom images are copied only when set, so otherwise the button keeps its own defaults.
        if(mDownloadImage != null) {
            holder.mDownloadsBtn?.mDownloadImage = mDownloadImage
        }

        if(mDownloadCompleteImage != null) {
            holder.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage
        }

        if(mDownloadSelectorImage != null) {
            holder.mDownloadsBtn?.mDownloadSelector = mDownloadSelectorImage
        }

        // Listeners are attached only for layouts that contain a date picker container.
        if (holder.mDatePickerContainer != null) {
            holder.mDatePickerBtn1?.setOnClickListener {
                datePickerClickListener?.onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2)
            }

            holder.mDatePickerBtn2?.setOnClickListener {
                datePickerClickListener?.onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2)
            }

            // The trailing true marks the clear action; the two date buttons make the same call
            // without it.
            holder.mDatePickerBtnClear?.setOnClickListener {
                datePickerClickListener?.onClick(holder.mDatePickerBtn1Text, holder.mDatePickerBtn2, true)
            }
        }
        return holder
    }

}
