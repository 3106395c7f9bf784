/*
 * Extends the downloads list so template editions get a thumbnail, a formatted publication date,
 * an icon tint and a delete that goes through the SDK's content manager. getImageUrl and
 * getSubTitle read from two caches held on the adapter, firstPages and mPublishedEditionsMap, and
 * otherwise fall back to the base adapter. Dates are parsed with the inherited mInputDateFormat,
 * then mInputSecondDateFormat, and written with mOutputDateFormat. For a template edition,
 * onHandleDelete first shows the download button's working state, then asks the content manager
 * for the edition and passes the result to the base delete.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.view.View

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.DownloadsAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.DownloadViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition

import java.util.Calendar
import java.util.Date

/**
 * mPublishedEditionsMap is keyed by an edition guid joined directly to its epochPubDate, as built
 * in getSubTitle; being open, subclasses may replace it.
 */
open class SollaRioDownloadsAdapter(clickListener: View.OnClickListener, blockedClickListener: View.OnClickListener): DownloadsAdapter(clickListener, blockedClickListener) {

    //Cache
    open val mPublishedEditionsMap = hashMapOf<String,PublishedEdition>()
    /**
     * Pages scanned by getImageUrl when an edition has no usable first-page thumbnail; they are
     * matched to editions by editionGuid.
     */
    var firstPages = ArrayList<BaseReaderPage>()

    override fun getImageUrl(content: ReaderEdition?): String {
        // Order tried for template editions: the edition's own first-page thumbnail, then the
        // first cached page with the same editionGuid, then content.image. An empty string counts
        // as missing at each step. Non-template editions, or template ones with none of these, use
        // the base URL.
        if(content is TemplateEdition) {
            if(content.pages != null && content.pages.isNotEmpty()) {
                val page = content.pages[0]
                if(page is TemplatePage && page.thumbnailUrl?.isNotEmpty() == true) {
                    return page.thumbnailUrl
                }
            }
            if(firstPages.isNotEmpty()){
                firstPages.forEach {
                    if(it is TemplatePage){
                        if(it.editionGuid == content.editionGuid
                            && it.thumbnailUrl?.isNotEmpty() == true){
                            return it.thumbnailUrl
                        }
                    }
                }
            }
            //Alternative backup image
            val image = content.image
            if(image != null && image.isNotEmpty()) {
                return image
            }
        }
        return super.getImageUrl(content)
    }

    override fun getSubTitle(content: ReaderEdition?): String? {
        if(content is TemplateEdition) {
            // Guid and epoch are joined with no separator; for example, guid "g1" with epoch 42
            // gives "g142".
            val key = content.getEditionGuid() + content.epochPubDate

            val pubEdition: PublishedEdition? = if(mPublishedEditionsMap.containsKey(key)) {
                mPublishedEditionsMap[key]
            } else {
                null
            }
            // With no cached entry, epochPubDate is read as milliseconds and written with the
            // output format, or an empty string when there is none; this path never reaches the
            // base subtitle.
            if (pubEdition == null) {
                val cal: Calendar = Calendar.getInstance()
                cal.setTimeInMillis(content.epochPubDate)
                return if(mOutputDateFormat != null) {
                    mOutputDateFormat!!.format(cal.getTime())
                } else {
                    ""
                }
            }
            val pubDate = pubEdition.date
            // A null date on the cached entry skips parsing and falls through to the base
            // subtitle.
            if(pubDate != null) {
                //Format Date!
                try {
                    //Test using default format
                    val date : Date? = mInputDateFormat?.parse(pubDate)

                    // When mInputDateFormat is null, no exception is thrown, so the secondary
                    // format is never tried and the base subtitle is used.
                    if(date != null) {
                        return mOutputDateFormat?.format(date) ?: ""
                    }
                } catch (e : Throwable) {
                    try {
                        //Try secondary format
                        val firstDate = pubDate.split(" - ")[0]
                        // Only a thrown parse error gets here. The text before the first " - " has
                        // its ordinal suffix removed, so "21st June 2019 - 27th June 2019" gives
                        // "21 June 2019", before mInputSecondDateFormat parses it; a second
                        // failure falls to the base subtitle.
                        val date : Date? = mInputSecondDateFormat?.parse(firstDate.replace(Regex("(\\d)(th|nd|rd|st) "), "\$1 "))

                        if(date != null) {
                            return mOutputDateFormat?.format(date) ?: ""
                        }
                    } catch (e1 : Throwable) {}
                }
            }
        }
        return super.getSubTitle(content)
    }

    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(contentViewHolder, position)
        try {
            // Only download rows are tinted, using the styling key "reader_icon_primary" with the
            // subtitle's current text color, or 0 when there is no subtitle view, as the default;
            // errors are printed and the row keeps the base bind.
            if (contentViewHolder is DownloadViewHolder) {
                //Apply theming!
                ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(contentViewHolder.subText, "reader_icon_primary", contentViewHolder.subText?.currentTextColor ?: 0)
            }
        } catch (e: Throwable){
            e.printStackTrace()
        }
    }

    override fun onHandleDelete(holder: ContentViewHolder?, content: ReaderEdition?) {
        // With a null holder or edition, nothing is shown or deleted.
        if(holder != null && content != null){
            // Exceptions thrown while starting the delete are reported through
            // ReaderManager.reportError as a ContentException with reason EXCEPTION, not rethrown.
            try {
                // The working state is set before any lookup, so it is also shown during the
                // content manager request.
                holder.mDownloadsBtn?.setShowWorking()

                //Template editions are resolved through the SDK first
                if(content is TemplateEdition){
                    // If SdkManagerInstance, its readerManager or contentManager is null, the
                    // adapter's own edition is deleted directly.
                    val contentManager = SdkManagerInstance.getInstance()
                            ?.readerManager?.contentManager
                    if(contentManager == null) {
                        super.onHandleDelete(holder, content)
                    } else contentManager.getEdition(content.getEditionGuid(), "template",
                                         object : IContentManager.IContentListener<PageCollection> {
                                             override fun deliverContent(edition: PageCollection?) {
                                                 // Inside the anonymous listener a plain super would
                                                 // mean the listener's own supertype, so the
                                                 // adapter's base delete is reached through
                                                 // super@SollaRioDownloadsAdapter. When the SDK
                                                 // delivers null, the adapter's own edition is
                                                 // deleted instead.
                                                 super@SollaRioDownloadsAdapter.onHandleDelete(holder, edition as? ReaderEdition ?: content)
                                             }

                                             // ex is ignored, so every failed lookup still ends in
                                             // the base delete.
                                             override fun failed(ex: ContentException?) {
                                                 //Fall back to the adapter's own edition
                                                 super@SollaRioDownloadsAdapter.onHandleDelete(holder, content)
                                             }
                                         })
                } else {
                    super.onHandleDelete(holder, content)
                }
            } catch (e: Throwable){
                //Report potential issue!
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG, e))
            }
        }
    }

}
