/*
 * Lists downloaded editions in a RecyclerView built on BasicNewsstandAdapter, and every row uses
 * the download layout with a DownloadViewHolder. Each holder gets any custom download-button
 * images that are set on the adapter. After the base binding, each row's title is replaced by a
 * publication name, taken from mPublicationsMap or from the edition itself. deletionCompleted
 * removes an edition from items and notifies the removal, doing the work on the main thread.
 * Errors in binding, titling and deletion are reported through NewsstandManager and not thrown.
 */
package com.sollario.readerui.component.adapter

import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.DownloadViewHolder
import java.util.Locale

open class DownloadsAdapter(clickListener : View.OnClickListener, blockedClickListener: View.OnClickListener) :
        BasicNewsstandAdapter(clickListener, blockedClickListener) {

    /**
     * Every position reports type 3, so getLayout and getViewHolder below always take their
     * download branch. Their fallbacks to super only run for a subclass that returns other types.
     */
    override fun getItemViewType(position: Int): Int {
        return 3
    }

    override fun getLayout(viewType : Int) : Int
    {
        return when(viewType) {
            3 -> R.layout.ps_item_download
            else -> super.getLayout(viewType)
        }
    }

    override fun getViewHolder(view: View, viewType: Int): ContentViewHolder {
        val holder = if (viewType == 3) DownloadViewHolder(view, mItemClickListener) else super.getViewHolder(view, viewType)
        // Each custom image is copied only when it is set, so otherwise the button keeps the image
        // it already has. A holder whose mDownloadsBtn is null is left alone.
        if(mDownloadImage != null) {
            holder.mDownloadsBtn?.mDownloadImage = mDownloadImage
        }
        if(mDownloadCompleteImage != null) {
            holder.mDownloadsBtn?.mDownloadCompleteImage = mDownloadCompleteImage
        }
        if(mDownloadSelectorImage != null) {
            holder.mDownloadsBtn?.mDownloadSelector = mDownloadSelectorImage
        }
        return holder
    }

    override fun getImageHeight() : String
    {
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_download_imageHeight).toString()
    }

    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        // The base binding runs first, so the title written by updatePublicationTitle replaces
        // whatever the base put there.
        super.onBindViewHolder(contentViewHolder, position)

        try {
            when (contentViewHolder) {
                is DownloadViewHolder -> {
                    val content = items?.get(position)
                    updatePublicationTitle(contentViewHolder, content)
                }
            }
        } catch (error : Throwable) {
            // Any failure, including a position outside items, is reported, and the row stays as
            // the base bound it.
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG).apply { this.internalException = error })
        }
    }
    
    /** This is called when a item is deleted
     * @param content {@link ReaderEdition} which was deleted
     * */
    override fun deletionCompleted(content: ReaderEdition?) {
        try {
            // The list is read and changed only on the main thread, so calls from other threads
            // are posted there first.
            if(Looper.myLooper() != Looper.getMainLooper()) {
                PSThreadManager.getInstance().submitOnUiThread(Runnable { deletionCompleted(content) })
                return
            }
            // A null list or an edition that is not in it gives -1, and nothing changes. The index
            // is taken before removal because notifyItemRemoved needs the old position: removing B
            // from [A, B, C] finds 1, leaves [A, C] and notifies position 1. With duplicates,
            // indexOf and remove both act on the first match.
            val pos = items?.indexOf(content) ?: -1
            if(pos != -1) {
                items?.remove(content)
                if(Looper.myLooper() == Looper.getMainLooper()) {
                    notifyItemRemoved(pos)
                } else {
                    PSThreadManager.getInstance().submitOnUiThread(Runnable {
                        notifyItemRemoved(pos)
                    })
                }
            }
        } catch (error : Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG).apply { this.internalException = error })
        }
    }
    
    protected open fun updatePublicationTitle(contentViewHolder: DownloadViewHolder?
                                    , content: BaseContent?) {
        try {
            if (contentViewHolder != null && content is ReaderEdition) {
                    // The map is looked up by the id lowercased in the default locale, so id "ABC"
                    // only matches a key stored as "abc". If the key is present but maps to null,
                    // the title is left as bound.
                    if (!TextUtils.isEmpty(content.publicationId) && mPublicationsMap != null && mPublicationsMap!!.containsKey(content.publicationId?.lowercase(Locale.getDefault()))) {
                        val pub = mPublicationsMap!!.get(content.publicationId?.lowercase(Locale.getDefault()))
                        if (pub != null) {
                            contentViewHolder.mContentTitle?.text = pub.publicationName
                        }
                    }
                else if (content.publicationName?.length ?: 0 > 0) {
                    contentViewHolder.mContentTitle?.text = content.publicationName
                }
            }
        } catch (error : Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG).apply { this.internalException = error })
        }
    }
}
