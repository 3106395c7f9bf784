/*
 * Drives the lead-edition widget for a `ReaderEdition`, which covers the download button state,
 * downloads and deletions, the cover image and the title. `loadEditionDownloadButton` chooses the
 * button's first state and installs a click handler. A click either deletes the edition or, after
 * connectivity and access checks, goes through `downloadEdition` to `addDownloadListener`. That
 * method either requests the edition or attaches to a download already running, and in both cases
 * it uses the shared `mListener`, which turns progress, delivery and failure into button updates
 * and base-class hooks. `onResume` attaches again to a download still in progress, and `onDestroy`
 * detaches the listener. Each entry point catches `Throwable` and reports it as a
 * `ContentException`.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.NetworkUtils

open class PSLeadEditionView : AbstractLeadEditionView<ReaderEdition?> {

    companion object {
        val TAG : String = "PSLeadEditionView"
    }

    /**
     * Read only by the click handler. When it is null, a download started off Wi-Fi goes to the
     * blocked handler instead.
     */
    var mNewsstandManager: NewsstandManager? = null

    /**
     * A single instance is passed to every `get`/`addDownloadListener` call, so `onDestroy` can
     * remove that same object by the edition guid.
     */
    protected var mListener : IContentManager.IContentProgressListener<IContent>? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Progress puts the button into its downloading state and sets the percentage, delivery
        // calls `downloadComplete`, and failure calls `downloadFailed` without using the exception
        // it receives.
        mListener = object : IContentManager.IContentProgressListener<IContent> {

            override fun progressUpdate(
                url: String?,
                progress: Int,
                psDownloadState: PSEditionManager.PSDownloadState?
            ) {
                try {
                    mLeadEditionDownloadButton?.setIsDownloading()
                    mLeadEditionDownloadButton?.updateProgress(progress)
                }catch (e: Throwable){
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    cEx.internalException = e
                    NewsstandManager.reportError(cEx)
                }

            }

            override fun deliverContent(content: IContent?) {
                try {
                    downloadComplete()
                }catch (e: Throwable){
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    cEx.internalException = e
                    NewsstandManager.reportError(cEx)
                }

            }
            override fun failed(contentException: ContentException?) {
                try {
                    downloadFailed()
                }catch (e: Throwable){
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    cEx.internalException = e
                    NewsstandManager.reportError(cEx)
                }

            }
        }
    }

    /**
     * When the manager reports no download in progress for this edition, `get` is called with the
     * listener. Otherwise the listener is attached to the running download by `editionGuid`
     * instead of calling `get` again.
     */
    override fun addDownloadListener(readerEdition: ReaderEdition?) {
        try {

            if(!ReaderManagerInstance.getInstance().editionManager.isInProgress(readerEdition)){
                ReaderManagerInstance.getInstance().editionManager.get(readerEdition, mListener)
            } else {
                ReaderManagerInstance.getInstance().editionManager.addDownloadListener(readerEdition?.editionGuid, mListener)
            }

        }catch (e: Throwable){
        val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
        cEx.internalException = e
        NewsstandManager.reportError(cEx)
    }
    }

    /**
     * A null edition does nothing. For any other edition, the button shows working until the
     * manager calls back: success leads to `deletedEdition`, and failure passes the exception to
     * `failedToDelete`.
     */
    override fun deleteEdition(readerEdition: ReaderEdition?) {
        if (readerEdition != null) {
            try {
                mLeadEditionDownloadButton?.setShowWorking()

                ReaderManagerInstance.getInstance().editionManager.remove(readerEdition.editionGuid, object : IContentManager.IContentListener<PageCollection> {

                    override fun deliverContent(pageCollection: PageCollection?) {
                        try {
                            deletedEdition()
                        }catch (e: Throwable){
                            val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            cEx.internalException = e
                            NewsstandManager.reportError(cEx)
                        }

                    }

                    override fun failed(contentException: ContentException?) {
                        try {
                            failedToDelete(contentException)
                        }catch (e: Throwable){
                            val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                            cEx.internalException = e
                            NewsstandManager.reportError(cEx)
                        }

                    }

                })
            }catch (e: Throwable){
                val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                cEx.internalException = e
                NewsstandManager.reportError(cEx)
            }

        }
    }

    /**
     * Access is checked with the "Reader" key, the edition guid and the publication id. When
     * access is granted, the button shows working and the listener is attached. When it is denied,
     * the security manager is told `INVALID_ACCESS`, and its success callback repeats those same
     * two steps.
     */
    override fun downloadEdition(readerEdition: ReaderEdition?) {
        if (readerEdition != null) {
            try {
                if (ReaderManagerInstance.getInstance().getSecurityManager().hasAccess("Reader", true, readerEdition.editionGuid, readerEdition.publicationId)) {
                    mLeadEditionDownloadButton?.setShowWorking()
                    addDownloadListener(readerEdition)
                } else {
                    ReaderManagerInstance.getInstance().getSecurityManager().notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object : ISecurityCheckListener {

                        override fun success() {
                            mLeadEditionDownloadButton?.setShowWorking()
                            addDownloadListener(readerEdition)
                        }
                        override fun failed(exception: ContentException?) {
                        }
                    })
                }
            }catch (e: Throwable){
                val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                cEx.internalException = e
                NewsstandManager.reportError(cEx)
            }
        }
    }

    /**
     * After the base call, the initial state is chosen in this order: downloaded, then in progress
     * (which shows working and attaches again), then not downloaded. This branch checks
     * `leadPublication.isDownloaded()` and does not use the `isDownloaded` argument.
     */
    override fun loadEditionDownloadButton(leadPublication: ReaderEdition?, isDownloaded: Boolean?) {
        super.loadEditionDownloadButton(leadPublication, isDownloaded)
        try {
            if (leadPublication != null && leadPublication.isDownloaded()) {
                downloadComplete()
            } else if (ReaderManagerInstance.getInstance().editionManager.isInProgress(leadPublication)) {
                mLeadEditionDownloadButton?.setShowWorking()
                addDownloadListener(leadPublication)
            } else {
                mLeadEditionDownloadButton?.setNotDownloaded()
            }

            // The handler captures `leadPublication` as it was when this method ran; later changes
            // to `mLeadPublication` do not affect it.
            mLeadEditionDownloadButton?.setClickHandler({
                try {
                    // A null edition also takes this branch, and `deleteEdition` ignores null, so
                    // a click with no edition has no effect.
                    if (leadPublication == null || leadPublication.isDownloaded()) {
                        deleteEdition(leadPublication)
                    } else {
                        if (NetworkUtils.isConnected(getContext())) {
                            // On Wi-Fi, downloads always start. Off it, they start only when a
                            // manager is set and its cellular-downloads flag is true. Otherwise the
                            // blocked handler runs, if there is one.
                            if (NetworkUtils.isConnectedWifi(getContext()) || (mNewsstandManager != null && mNewsstandManager?.getDownloadsAllowedOnCellularStatus()!!)) {
                                downloadEdition(leadPublication)
                            } else if (blockedClickHandler != null) {
                                blockedClickHandler?.invoke()
                            }
                        } else {
                            // With no network connection at all, the download is never attempted.
                            blockedClickHandler?.invoke()
                        }

                    }
                }catch (e: Throwable){
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    cEx.internalException = e
                    NewsstandManager.reportError(cEx)
                }

            })
        }catch (e: Throwable){
            val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            cEx.internalException = e
            NewsstandManager.reportError(cEx)
        }
    }

    override fun loadEditionImage(leadPublication: ReaderEdition?) {
        try {
            if (mLeadEditionImage != null) {
                // The image height in pixels comes from a dimension resource and is passed to the
                // endpoint as a string. `lastModified` falls back to 0L when the edition is null.
                val height: Int = getResources().getDimensionPixelSize(R.dimen.ps_newsstand_leadEdition_image_height)

                //get cover url
                val coverUri : Uri? = ReaderManagerInstance.getInstance().endpointManager.getImageEndpoint(leadPublication?.editionGuid, null, null, height.toString(), leadPublication?.lastModified ?: 0L)

                //get directory
                val dir : String? = ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(leadPublication?.publicationId,"thumbnails")
                // The URI and directory can be null here and are passed through unchanged.
                loadEditionImageFromUrl(coverUri?.toString(), dir, leadPublication)
            }
        }catch (e: Throwable){
            val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            cEx.internalException = e
            NewsstandManager.reportError(cEx)
        }
    }

    override fun loadEditionTitle(leadPublication: ReaderEdition?) {
        try {
            if (mLeadEditionTitle != null) {
                // Prefers the date and falls back to the name when the date is null or empty; for
                // example, a date of "" with a name of "Weekend" shows "Weekend".
                val date: String? = if (!TextUtils.isEmpty(leadPublication?.date)) leadPublication?.date else leadPublication?.name
                updateTitleText(date)
            }
        }catch (e: Throwable){
            val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            cEx.internalException = e
            NewsstandManager.reportError(cEx)
        }
    }

    /*
     * Cleanup
     */
    override fun onDestroy() {
        try {
            // Detaches the shared listener from the edition stored in `mLeadPublication`, which is
            // the same guid key used when attaching.
            ReaderManagerInstance.getInstance().editionManager.removeDownloadListener(mLeadPublication?.editionGuid, mListener)
        }catch (e: Throwable){
            val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            cEx.internalException = e
            NewsstandManager.reportError(cEx)
        }
    }

    override fun onResume() {
        try {
            // Checks again on resume whether the stored edition is still downloading, so the
            // button goes back to tracking progress; failures inside the inner block are reported
            // separately from those in the check.
            if (ReaderManagerInstance.getInstance().editionManager.isInProgress(mLeadPublication)) {
                try {
                    mLeadEditionDownloadButton?.setShowWorking()
                    addDownloadListener(mLeadPublication)
                }catch (e: Throwable){
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    cEx.internalException = e
                    NewsstandManager.reportError(cEx)
                }

            }
        }catch (e: Throwable){
            val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            cEx.internalException = e
            NewsstandManager.reportError(cEx)
        }
    }
}
