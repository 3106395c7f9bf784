/*
 * Bookmarks adapter that customises titles, subtitles, thumbnails and layouts for template pages,
 * popup pages and reader pages. Titles and subtitles look up the bookmark's edition in the
 * inherited mEditionMap by editionGuid. Subtitles for template editions also read
 * mPublishedEditionsMap, keyed by edition guid joined to the epoch publish date, which must be
 * filled before binding for those lookups to hit. Article-style template pages get view type 3 and
 * the feed article layout. Failures while tinting or setting the title view are printed rather
 * than rethrown.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.text.Html
import android.text.TextUtils
import android.view.View

import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.readerui.component.adapter.BookmarksAdapter
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition

import java.util.Calendar

/**
 * Bookmarks Adapter for Ps Content
 */
open class SollaRioBookmarksAdapter(clickListener: View.OnClickListener) : BookmarksAdapter(clickListener) {

    /**
     * Maps EditionGuid plus epoch publish date > Published Edition
     */
    open val mPublishedEditionsMap: HashMap<String, PublishedEdition> = HashMap()

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        // The base bind runs first, so the subtext already has its text colour when it is read for
        // the tint.
        super.onBindViewHolder(holder, position)
        //Apply Reader UI styling colouring
        try {
            if (holder is BookmarkViewHolder) {
                // Passes the subtext's current text colour, or 0 when subText is null, alongside
                // the "reader_icon_primary" styling key; nothing happens when no styling manager
                // is set.
                ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(
                    holder.subText,
                    "reader_icon_primary",
                    holder.subText?.currentTextColor ?: 0
                )
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val content = items[position]
        if (content is TemplatePage) {
            // Article and multi-article templates return 3, which getLayout maps to the feed
            // article layout; every other template page returns 1, and non-template content keeps
            // the base type.
            if (content.originalTemplateName == "templateArticle" || content.originalTemplateName == "templateMultiArticles") {
                return 3
            }
            return 1
        }
        return super.getItemViewType(position)
    }

    override fun getLayout(viewType: Int): Int {
        if (viewType == 3) {
            return R.layout.ps_item_bookmark_feedarticle
        } else {
            // View type 1 and all base types use the parent's layouts.
            return super.getLayout(viewType)
        }
    }

    override fun getTitle(content: BaseContent?): String {
        if (content is TemplatePage) {
            //Check if this template page should be using Article Headline or Edition Name
            if (content.originalTemplateName == "templateArticle" || content.originalTemplateName == "templateMultiArticles") {
                // Uses the first full article's headline; with no articles or a null headline the
                // method falls through to the base title.
                val headline = content.fullArticles?.firstOrNull()?.headline
                if (headline != null) {
                    return headline
                }
            } else {
                // Non-article template pages show the edition name, or an empty string when it is
                // null; a missing edition or one that is not a ReaderEdition falls through to the
                // base title.
                if (mEditionMap?.containsKey(content.editionGuid) == true) {
                    val edition = mEditionMap?.get(content.editionGuid)
                    if (edition is ReaderEdition) {
                        return edition.name ?: ""
                    }
                }
            }
        } else if (content is PopupPage) {
            // displayName takes priority over name when both are set.
            val name = if (content.displayName != null) content.displayName else content.name
            if (name != null) {
                // Decoding twice unescapes double-encoded text. For example, "&amp;amp;" becomes
                // "&amp;" and then "&".
                return Html.fromHtml(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY).toString(), Html.FROM_HTML_MODE_LEGACY).toString()
            }
        } else if (content is BaseReaderPage) {
            if (mEditionMap?.containsKey(content.editionGuid) == true) {
                val edition = mEditionMap?.get(content.editionGuid)
                if (edition is ReaderEdition) {
                    // Other reader pages show the publication name rather than the edition name.
                    return edition.publicationName ?: ""
                }
            }
        }
        return super.getTitle(content)
    }

    override fun updatePublicationTitle(holder: ContentViewHolder?, content: BaseContent?) {
        try {
            if (holder is BookmarkViewHolder) {
                // Calls the base getTitle, not this class's override, so the title view gets the
                // parent's title even for template and popup pages.
                holder.mContentTitle?.text = super.getTitle(content)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun getSubTitle(content: BaseContent?): String {
        // Sources are tried in order: the page's own date, the published edition date, the
        // edition's epoch publish date, the edition's date string, the first article's publish
        // time, and finally the base subtitle.
        if (content is TemplatePage) {
            if (!TextUtils.isEmpty(content.date)) {
                val outputDate = SdkManagerInstance.getInstance()?.formatTimeStampToDate(content.date)
                if(outputDate!=null){
                    return outputDate;
                }

                // When the SDK is unavailable or its formatter returns null, the raw page date is
                // shown.
                return content.date ?: "";
            }

            //Check if product is editions/pdf (needs to get from edition object instead)
            val edition = mEditionMap?.get(content.editionGuid)
            if (edition != null) {
                if (edition is TemplateEdition) {
                    //Look up the published edition by guid and epoch publish date
                    val key = content.editionGuid + edition.epochPubDate
                    val publishedEdition: PublishedEdition? = if (mPublishedEditionsMap.containsKey(key)) {
                        mPublishedEditionsMap.get(key)
                    } else {
                        null
                    }

                    if (publishedEdition == null) {
                        val calendar: Calendar = Calendar.getInstance();
                        // epochPubDate is treated as milliseconds; without an output format this
                        // returns an empty string.
                        calendar.timeInMillis = edition.epochPubDate
                        return mOutputDateFormat?.format(calendar.time) ?: ""
                    }

                    publishedEdition.date?.let {
                        try {
                            // If no input format is set or parsing gives null, the lambda ends
                            // without returning and the edition's date string is tried next; only
                            // a thrown parse error leads to the second format.
                            val date = if (mInputDateFormat != null) mInputDateFormat?.parse(it) else null
                            if (date != null) {
                                return if (mOutputDateFormat != null) mOutputDateFormat?.format(date) ?: "" else ""
                            }
                        } catch (e: Throwable) {
                            try {
                                // Keeps the text before the first " - " and strips ordinal
                                // suffixes followed by a space, so "5th Edition - Extra" becomes
                                // "5 Edition" before parsing.
                                val dateString = it.split(" - ")[0].replace(Regex("(\\d)(st|nd|rd|th) "), "$1 ")
                                val date = if (mInputSecondDateFormat != null) mInputSecondDateFormat?.parse(dateString) else null
                                if (date != null) {
                                    return if (mOutputDateFormat != null) mOutputDateFormat?.format(date) ?: "" else ""
                                }
                            } catch (e: Throwable) {
                                //Cant parse the dates at this stage, fall out and try the remaining date sources
                            }
                        }
                    }
                }

                // Reached for non-template editions, or when the published edition's date was null
                // or could not be parsed; the raw date is used when short formatting yields null.
                if (!TextUtils.isEmpty(edition.date)) {
                    return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(edition.date) ?: edition.date ?: ""
                }
            }

            //fall out if edition isnt found (or is from feed), try getting content from feed item
            if (content.fullArticles != null && content.fullArticles!!.size > 0) {
                // Reached when the edition is missing or offers no date; only the first article is
                // read.
                val publishDateValue = content.fullArticles?.get(0)?.publishDatetime

                //Format the first article's publish date for display, falling back to the raw value
                return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(publishDateValue) ?: if(publishDateValue != null) publishDateValue else ""
            }
        }
        return super.getSubTitle(content)
    }

    protected open fun getImageForTemplatePage(page: TemplatePage?): String? {
        var imageUrl: String? = null
        // The low-res flag is decided per edition guid and passed to every checkAsset call
        // together with both the full and small asset URLs.
        val useLowRes = SdkManagerInstance.getInstance()?.shouldUseLowResImages(page?.editionGuid) ?: false

        page?.let {
            when (it.originalTemplateName) {
                "replica_pdf_page", "page_pdf", "templateArticle" -> {
                    //Thumbnail from the first article's lead asset, videos or images
                    if (it.fullArticles != null && !it.fullArticles.isNullOrEmpty()) {
                        val article = it.fullArticles?.get(0)
                        if (article != null) {
                            if (TextUtils.isEmpty(imageUrl)) {
                                // Priority within the first article is lead image, then lead video
                                // thumbnail, then the first video's thumbnail, then the first
                                // image.
                                if (article.leadAsset is TemplateImage) {
                                    val leadAsset = article.leadAsset as TemplateImage
                                    imageUrl = SdkManagerInstance.getInstance()?.checkAsset(useLowRes, leadAsset.image, leadAsset.imageSmall, it.editionGuid);
                                } else if (article.leadAsset is TemplateVideo) {
                                    val leadAsset = article.leadAsset as TemplateVideo
                                    imageUrl = SdkManagerInstance.getInstance()?.checkAsset(useLowRes, leadAsset.videoImageUrl, leadAsset.videoImageUrlSmall, it.editionGuid)
                                }

                                //Check for asset and not lead asset
                                if (TextUtils.isEmpty(imageUrl)) {
                                    if (article.videos != null && article.videos.size > 0) {
                                        imageUrl = SdkManagerInstance.getInstance()?.checkAsset(
                                            useLowRes,
                                            article.videos[0].videoImageUrl, article.videos[0].videoImageUrlSmall,
                                            it.editionGuid
                                        )

                                        //Get the first image
                                    } else if (article.images != null && article.images.size > 0) {
                                        imageUrl = SdkManagerInstance.getInstance()?.checkAsset(
                                            useLowRes,
                                            article.images[0].image, article.images[0].imageSmall,
                                            it.editionGuid
                                        )
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(article.headline) && !TextUtils.isEmpty(article.shortHeadline)) {
                            }
                        }
                    }
                }
                "templateWebview" -> {
                    // Webview templates use the page's own thumbnail URL.
                    imageUrl = it.thumbnailUrl;
                }
            }
        }

        if (TextUtils.isEmpty(imageUrl)) {
            if (!TextUtils.isEmpty(page?.iosPid)) {
                // Pages with an iosPid use the page JPG endpoint, passing 0L and the encryption
                // flag; if any link in that chain is null, the thumbnail URL and then an empty
                // string are used.
                imageUrl = SdkManagerInstance.getInstance()?.readerManager?.endpointManager?.getPageJpgEndpoint(page?.iosPid, page?.isEncrypted == true, 0L)?.toString() ?: page?.thumbnailUrl ?: ""
            } else if (!TextUtils.isEmpty(page?.thumbnailUrl)) {
                imageUrl = page?.thumbnailUrl ?: return ""
            } else {
                imageUrl = ""
            }
        }

        // Every fallback branch assigns a non-null value, so the result is an empty string rather
        // than null when no source yields a URL.
        return imageUrl
    }

    override fun getImageUrl(content: BaseContent?): String {
        // Template pages use the thumbnail lookup above, and all other content uses the base image
        // URL.
        return if (content is TemplatePage) {
            getImageForTemplatePage(content) ?: return super.getImageUrl(content)
        } else {
            return super.getImageUrl(content)
        }
    }
}
