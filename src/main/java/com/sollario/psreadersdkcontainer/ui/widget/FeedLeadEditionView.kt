/*
 * A lead-edition widget for feed publications whose editions are PublishedEdition objects: it
 * connects the download button to the published-editions manager's download, delete and status
 * calls, and loads the cover image and title. loadEditionDownloadButton installs a click handler
 * that calls either downloadEdition (access check, then doEditionDownload) or deleteEdition.
 * Download progress comes back through the shared mListener, which switches the button between its
 * states. onResume re-syncs the button with the stored download state, and onDestroy detaches
 * mListener. Most methods catch Throwable and report it through NewsstandManager instead of
 * rethrowing.
 */
package com.sollario.psreadersdkcontainer.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

/**
 * The type argument is a nullable IBrowsable, but the feed-specific calls only act when the value
 * casts to PublishedEdition; other values pass null GUIDs or skip the work.
 */
open class FeedLeadEditionView : AbstractLeadEditionView<IBrowsable?> {
    /**
     * Supplies the pubGuid for the access check in downloadEdition; while it is null, the check
     * receives a null publication GUID.
     */
    var publicationModel: PublicationModel? = null

    /**
     * A single listener instance is handed to every downloadPublishedEdition call, and onDestroy
     * removes this same instance; it is open so subclasses can replace the callbacks.
     */
    protected open val mListener: IPublishedEditionListener = object : IPublishedEditionListener {
        override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
            // The button is set to downloading on every progress tick, so a download resumed from
            // onResume also switches the button out of its previous state.
            mLeadEditionDownloadButton?.setIsDownloading()
            mLeadEditionDownloadButton?.updateProgress(current, total)
        }

        override fun downloadedFileList(fileList: PublishedEditionContentModel) {
            PSUtils.displayToast(context, context?.getString(R.string.downloadManager_downloadingEdition))

            // Once the file list is known, progress restarts at zero of the list size, for example
            // 0 of 12.
            mLeadEditionDownloadButton?.updateProgress(0, fileList.size)
        }

        override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {

        }

        override fun failed(ex: ContentException?) {
            // On failure the button goes back to not-downloaded, so the next click runs the
            // download path again.
            mLeadEditionDownloadButton?.setNotDownloaded()
        }

        override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
            mLeadEditionDownloadButton?.setDownloadComplete()
            PSUtils.displayToast(context, context?.getString(R.string.downloadManager_downloadedEdition))
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Nothing is registered here, because doEditionDownload passes mListener directly to the
     * download call.
     */
    override fun addDownloadListener(readerEdition: IBrowsable?) {
        //Do nothing for feeds
    }

    override fun deleteEdition(readerEdition: IBrowsable?) {
        try {
            mLeadEditionDownloadButton?.setShowWorking()
            // A non-PublishedEdition value sends a null GUID. Both complete and failed reset the
            // button to not-downloaded, so it leaves the working state in either outcome.
            SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.deleteEdition(context, (readerEdition as? PublishedEdition)?.publishedGUID, object: Listeners.CompleteFailedListener {
                override fun complete() {
                    mLeadEditionDownloadButton?.setNotDownloaded()
                }

                override fun failed() {
                    mLeadEditionDownloadButton?.setNotDownloaded()
                }
            })
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName).apply { internalException = t })
        }
    }

    protected open fun doEditionDownload(readerEdition: IBrowsable?) {
        try {
            mLeadEditionDownloadButton?.setShowWorking()

            (readerEdition as? PublishedEdition)?.let { pubEdition ->
                SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.downloadPublishedEdition(pubEdition, mListener)
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName).apply { internalException = t })
        }
    }

    override fun downloadEdition(readerEdition: IBrowsable?) {
        try {
            // Access is checked with the "Reader" scope plus the edition and publication GUIDs.
            // When access is denied, the download only runs if the failure notification later
            // calls success; failed does nothing, so the button keeps whatever state it already
            // had.
            if(!ReaderManagerInstance.getInstance().securityManager.hasAccess("Reader", readerEdition?.getEditionGuid(), publicationModel?.pubGuid)) {
                ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object : ISecurityCheckListener {
                    override fun success() {
                        doEditionDownload(readerEdition)
                    }
                    override fun failed(exception: ContentException?) {
                    }
                })
            }
            else doEditionDownload(readerEdition)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName).apply { internalException = t })
        }
    }

    override fun loadEditionDownloadButton(leadPublication: IBrowsable?, isDownloaded: Boolean?) {
        super.loadEditionDownloadButton(leadPublication, isDownloaded)
        try {
            val isDownloadInProgress = SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.getDownloadsManager()?.isDownloadInProgress((leadPublication as? PublishedEdition)?.publishedGUID)

            // super runs first. Only an explicit true marks the button complete; false or null
            // keep the state that super set.
            if(isDownloaded == true) mLeadEditionDownloadButton?.setDownloadComplete()

            mLeadEditionDownloadButton?.setClickHandler {
                try {
                    // The click decision uses the isDownloaded value captured when the button was
                    // loaded: only true deletes the edition, and any other value, null included,
                    // starts a download.
                    if(isDownloaded != true) {
                        // The download needs a connection, and either the wifi-only setting
                        // explicitly false or an active wifi link. With no SdkManager instance the
                        // setting is null, so wifi is required. For example, wifi-only on mobile
                        // data falls through to blockedClickHandler.
                        if(NetworkUtils.isConnected(context)
                            && (SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() == false || NetworkUtils.isConnectedWifi(context))
                            ) {
                            downloadEdition(leadPublication)
                        }
                        else if(blockedClickHandler != null) blockedClickHandler?.invoke()
                    }
                    else {
                        deleteEdition(leadPublication)
                    }
                } catch (e: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName).apply { internalException = t })
        }
    }

    override fun loadEditionImage(leadPublication: IBrowsable?) {
        try {
            mLeadEditionImage?.let { leadEditionImageView ->
                val downloadImageSize = resources.getDimensionPixelSize(R.dimen.ps_newsstand_leadEdition_image_height)

                // Without an edition image, an endpoint URL is built with the image height in
                // pixels as the size string (300 px gives "300") and the last-modified time, with
                // 0L when it is missing.
                val downloadImageUrl = if (leadPublication?.getImage() == null) ReaderManagerInstance.getInstance().getEndpointManager().getImageEndpoint(leadPublication?.getEditionGuid(), null, null, downloadImageSize.toString(), leadPublication?.getLastModified() ?: 0L)?.toString()
                else leadPublication?.getImage()

                // The image is loaded into a "thumbnails" temp directory keyed by the edition's
                // publication GUID.
                loadEditionImageFromUrl(downloadImageUrl
                        , ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(leadPublication?.getPubGuid(), "thumbnails"),
                        leadPublication)
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName).apply { internalException = t })
        }
    }

    override fun loadEditionTitle(leadPublication: IBrowsable?) {
        try {
            mLeadEditionTitle?.let { tv ->
                // pull title from the lead publication: display name, edition name or edition date
                val formattedTitle = leadPublication?.getDisplayName()?: leadPublication?.getName() ?: leadPublication?.getDate()

                updateTitleText(formattedTitle)

                // The bold typeface is applied in a posted runnable, so it runs on the view's
                // queue after this call and after updateTitleText has set the text.
                mLeadEditionTitle?.post {
                    mLeadEditionTitle?.setTypeface(resources.getFont(R.font.primary), Typeface.BOLD)
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName).apply { internalException = t })
        }
    }

    /**
     * This method has no try block. The listener is only removed when the lead publication is a
     * PublishedEdition with a non-null GUID.
     */
    override fun onDestroy() {
        (mLeadPublication as? PublishedEdition)?.publishedGUID?.let{ pubGuid ->
            SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.getDownloadsManager()?.removeListener(pubGuid, mListener)
        }
    }

    override fun onResume() {
        try {
            mLeadPublication?.let { readerEdition ->
                if (SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.isEditionDownloaded((readerEdition as? PublishedEdition)?.publishedGUID) != null) {
                    mLeadEditionDownloadButton?.setDownloadComplete()
                }
                else if(SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.getDownloadsManager()?.isDownloadInProgress((readerEdition as? PublishedEdition)?.publishedGUID) == true) {
                    // An in-progress download is requested again with mListener, so this view
                    // receives progress again after resuming, and the first tick moves the button
                    // to downloading.
                    doEditionDownload(mLeadPublication)
                }
                else mLeadEditionDownloadButton?.setNotDownloaded()

            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName).apply { internalException = t })
        }
    }
}
