/*
 * Runs a paged reader for template-based editions on top of the base reader, adding its own rules
 * for navigation, sharing, bookmarks and the page browser. Loading starts in onCollectionObtained.
 * An edition that already holds template sections goes straight to onContentsObtained; otherwise
 * obtainSections and then obtainPullouts read the database before onContentsObtained runs. Jumps
 * after a load are resolved by getPostLoadPageJumpNum from a saved section id or page id and
 * applied in doPostLoadPageJump. Selecting an article records the page being left in mPreviousPage
 * and saves its page id per edition in shared preferences, which
 * loadArticleClickedFromSectionIndex reads back and resetLastSection clears. Most methods catch
 * every Throwable and report it instead of rethrowing.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPage
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.SimpleContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.NetworkUtils

import java.util.Objects

/**
 * The collection type is a nullable TemplateEdition. The fields used throughout (mPageCollection,
 * mPageGroups, mViewPager, mPagesAdapter, mCurrentPage, mCurrentPageGroup, mCurrentPageIndex,
 * mPreviousPage) are inherited from the base reader, and this class reads and changes them without
 * owning their lifecycle.
 */
open class TemplateReader : PSReader<TemplateEdition?>() {
    /**
     * Set through setDelegate and cleared in onDestroy. createPagesAdapter passes the value it
     * holds at that moment, so a delegate set after the adapter exists is not handed to the
     * adapter by this class. doSharePage reads the edition from it, and the "editionUpdate" custom
     * view action is passed to it.
     */
    protected var mDelegate: IContentDelegate? = null
    /**
     * Page id of the page on screen, saved by setPostLoadPageJumpNum. getPostLoadPageJumpNum reads
     * it only when no section id is set, and clears it as soon as it has been looked up, whether
     * or not a page was found.
     */
    var mPostLoadArticleId: String? = null
    /**
     * Section id to open after loading; it takes precedence over mPostLoadArticleId. While it is
     * set, getPostLoadPageJumpNum returns a page group index rather than a page number, so
     * doPostLoadPageJump skips the getIndexForPnum conversion and then clears this field.
     */
    var mPostLoadPageSectionId: String? = null

    /**
     * The base reader adds its default parameters first. This override then adds the collection's
     * application guid, only when the action is non-null and the guid is non-empty. A failure is
     * reported and never stops the caller.
     */
    override fun addDefaultParams(action: Action?) {
        super.addDefaultParams(action)

        try {
            if (action != null) {
                // mPageCollection can be null before an edition is loaded; in that case no guid
                // parameter is added.
                val pubGuid = mPageCollection?.applicationGuid
                if (pubGuid != null && pubGuid.isNotEmpty()) {
                    action.addParam(Action.ActionParam.APPLICATION_GUID, pubGuid)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
    }

    /**
     * Has two modes, chosen by a resource flag. With the prompt enabled, it picks a message for
     * the action and shows the double-page prompt. With the prompt disabled, it toggles the
     * bookmark directly on each page of the current group. Any failure is reported and the base
     * reader then handles the action as a fallback.
     */
    override fun bookmarkSavePageAction(action: Action) {
        try {
            // Despite its name, this holds the "disable double page prompt" flag: true skips the
            // prompt and toggles directly.
            val isBookmark = resources.getBoolean(R.bool.flags_disable_doublePagePrompt)

            if (!isBookmark) {
                val options: PSLanguageTranslations? = PSLanguageTranslations.getInstance()
                var message = getString(R.string.reader_dialog_selectPage_message_page_downloaded)
                var hasBookmark = false
                // DOWNLOAD_PAGE keeps the "page downloaded" message. REMOVE_BOOKMARK and
                // ADD_BOOKMARK use their string resource unless the translations hold a valid
                // override. Every other action name uses the "page deleted" message. hasBookmark
                // is true only for the two bookmark actions.
                when (action.name) {
                    Action.ActionName.DOWNLOAD_PAGE -> {}
                    Action.ActionName.REMOVE_BOOKMARK -> {
                        message =
                            getString(R.string.reader_dialog_selectPage_message_bookmark_remove)
                        // A translation replaces the resource text only when PSUtils.isValidString
                        // accepts it, so a missing translation leaves the resource message in
                        // place.
                        if (options != null && PSUtils.isValidString(options.dpsDescriptionRemoveBookmark)) {
                            message = options.dpsDescriptionRemoveBookmark
                        }
                        hasBookmark = true
                    }

                    Action.ActionName.ADD_BOOKMARK -> {
                        message = getString(R.string.reader_dialog_selectPage_message_bookmark)
                        if (options != null && PSUtils.isValidString(options.dpsDescriptionBookmark)) {
                            message = options.dpsDescriptionBookmark
                        }
                        hasBookmark = true
                    }

                    else -> {
                        message = getString(R.string.reader_dialog_selectPage_message_page_deleted)
                    }
                }

                // The prompt receives the whole collection together with the chosen flag and
                // message, and it is given the action to carry out.
                promptForDoublePage(mPageCollection, hasBookmark, message, action)
            } else if (mCurrentPageGroup != null) {
                // Adding and removing both pass true; any other action name passes false to
                // toggleBookmark.
                var hasBookmark = false
                when (action.name) {
                    Action.ActionName.ADD_BOOKMARK -> hasBookmark = true
                    Action.ActionName.REMOVE_BOOKMARK -> hasBookmark = true
                    else -> {}
                }

                /*
                Obtain the bookmark actions focused page
                 */
                if (mCurrentPageGroup.left != null) {
                    // Left and right are toggled separately. A dual-page spread toggles both
                    // pages, and a single-page group toggles only the side that exists.
                    ReaderManagerInstance.getInstance().bookmarkManager.toggleBookmark(
                        mCurrentPageGroup.left,
                        pageCollection,
                        hasBookmark,
                        null
                    )
                }

                if (mCurrentPageGroup.right != null) {
                    ReaderManagerInstance.getInstance().bookmarkManager.toggleBookmark(
                        mCurrentPageGroup.right,
                        pageCollection,
                        hasBookmark,
                        null
                    )
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            // Runs only after an exception, so the base implementation handles the action once
            // this method's own handling has failed.
            super.bookmarkSavePageAction(action)
        }
    }

    /**
     * Builds the page browser with this reader's fixed display choices, the current collection and
     * the reader's page-browser styling from the SDK configuration. If a setter throws, the error
     * is reported and the fragment is still returned, configured up to that point. Subclasses may
     * override it to change the setup.
     */
    protected open fun createPageBrowserFragment(): TemplatePageBrowserFragment {
        val fragment =
            TemplatePageBrowserFragment()
        try {
            fragment.setShowDividers(false)
            fragment.setShowTopTitle(false)
            fragment.setEnableSkipBtns(false)
            fragment.setApplyTopMargin(false)
            fragment.setApplyItemDecoration(true)
            fragment.setApplyHeadlineResize(false)
            fragment.setShowPageTitles(false)

            fragment.setPageCollection(mPageCollection)

            val sdkManager = SdkManagerInstance.getInstance()
            // Each link in the styling chain is null-safe, so any missing part of the
            // configuration passes a null style to the fragment.
            val pageBrowser =
                sdkManager?.configModel?.styling?.reader?.pageBrowser
            fragment.setStyle(pageBrowser)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
        return fragment
    }

    /**
     * The child fragment manager makes the page fragments children of this reader. The delegate is
     * passed as it stands when the adapter is built.
     */
    protected override fun createPagesAdapter(): PagesAdapter {
        return SdkTemplatesPagesAdapter(
            childFragmentManager,
            mDelegate
        )
    }

    /**
     * Applies the jump saved for after loading and returns the value getPostLoadPageJumpNum gave,
     * or -1 when nothing was applied. It needs loaded content, a view pager with an adapter, and a
     * pages adapter. It acts only when the jump is at least 0 or this is the first load. When
     * these checks fail, the saved jump is not cleared.
     */
    override fun doPostLoadPageJump(): Int {
        try {
            if (hasContent()) {
                val firstIndex = mPageGroups.firstPageIndex
                val lastIndex = mPageGroups.lastPageIndex
                // The value is either a page number (page id path or base value) or a page group
                // index (section path). For example, a section found in group 5 returns 5, while a
                // page id lookup may return page number 12, which is then mapped to its group
                // index.
                val jumpNum = getPostLoadPageJumpNum()
                var jumpTo = jumpNum

                if (mViewPager != null && mViewPager?.adapter != null && mPagesAdapter != null) {
                    // On the first load even a value of -1 enters this branch. The resulting index
                    // is then range-checked, and out-of-range values fall back to firstIndex.
                    if (jumpTo > -1 || mIsFirstLoad) {
                        if (mPostLoadPageSectionId == null) {
                            // Only page numbers are converted. A section jump already produced a
                            // group index, and converting it again would land on the wrong group.
                            jumpTo = mPageGroups.getIndexForPnum(jumpTo)
                        }

                        //A section jump already holds a page index. Clear saved id.
                        mPostLoadPageSectionId = null

                        var isWithinRange: Boolean
                        // With reversed page groups, firstIndex is larger than lastIndex, so the
                        // range is checked the other way. For example, reversed groups with first
                        // 9 and last 0 accept a jumpTo of 4, and so do normal groups with first 0
                        // and last 9.
                        if (mPageGroups.isReversed) {
                            isWithinRange = lastIndex <= jumpTo && jumpTo <= firstIndex
                        } else {
                            isWithinRange = firstIndex <= jumpTo && jumpTo <= lastIndex
                        }
                        if (isWithinRange) {
                            //Get the clicked article
                            loadArticleClickedFromSectionIndex()
                            // setCurrentItem is called only when the pager is elsewhere, so it
                            // does not reselect the item already shown.
                            if (mViewPager.getCurrentItem() != jumpTo) {
                                mViewPager.setCurrentItem(jumpTo)
                            }
                            // When the index changes, onPageChanged also refreshes the web view.
                            // When the index is unchanged, onPageChanged is skipped and the web
                            // view of the current fragment is refreshed in a posted runnable,
                            // after the pager has handled the queued work.
                            if (mCurrentPageIndex != jumpTo) {
                                onPageChanged(jumpTo, false)
                            } else {
                                if (mViewPager != null) {
                                    mViewPager.post(Runnable {
                                        try {
                                            if (mPagesAdapter != null) {
                                                // getExistingFragment can return null or a
                                                // non-template fragment, such as a PDF page; only
                                                // TemplatePageFragment has a web view to update.
                                                val fragment: Fragment? =
                                                    mPagesAdapter.getExistingFragment(mViewPager.getCurrentItem())
                                                if (fragment is TemplatePageFragment) {
                                                    val templatePageFragment = fragment
                                                    templatePageFragment.updateWebView()
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                        }
                                    })
                                }
                            }
                        } else {
                            // An out-of-range target falls back to the first group index; this
                            // branch does not move the view pager itself.
                            onPageChanged(firstIndex, false)
                        }

                        // Cleared so that later loads do not repeat this jump. The original
                        // jumpNum is returned, not the converted index.
                        clearPostLoadPageJumpNum()
                        return jumpNum
                    }
                }
            }
        } catch (t: Throwable) {
            // A failure here is treated as a reader load failure rather than only being reported.
            readerLoadFailure(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
        return -1
    }

    /** The toolbar's share item: shares the page on screen. */
    fun sharePageAction(action: Action?) {
        // The action is not read. A null or non-template current page fails the check in
        // doSharePage and reaches the base share.
        doSharePage(mCurrentPage)
    }

    /**
     * Handles sharing only for a TemplatePage whose current pager item is a TemplatePageFragment
     * or TemplatePdfPage, and whose template is an article or PDF page unless the "share all page
     * types" flag is set. A page with full articles is shared as its first article; other pages
     * are shared as a page. Every failed check and any exception ends in super.doSharePage.
     */
    override fun doSharePage(page: BaseReaderPage?) {
        try {
            if (usable() && page is TemplatePage) {
                //Check current page is valid
                val fragment: Fragment? =
                    mPagesAdapter.getExistingFragment(mViewPager.getCurrentItem())
                if (((fragment is TemplatePageFragment) || (fragment is TemplatePdfPage))
                    && (resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes)
                            || Objects.equals(page.originalTemplateName, "templateArticle")
                            || Objects.equals(page.originalTemplateName, "page_pdf")
                            || Objects.equals(page.originalTemplateName, "replica_pdf_page"))
                ) {
                    // Only the first full article is shared. An empty list makes get(0) throw; the
                    // catch reports it and the base share runs.
                    val articles = page.fullArticles
                    val article: TemplateArticle? =
                        if (articles != null) articles.get(0) else null

                    if (article != null) {
                        // Whether low-resolution images are used is decided per edition guid by
                        // the SDK manager; without an SDK instance, full resolution is requested.
                        var useLow = false
                        val instance = SdkManagerInstance.getInstance()
                        if (instance != null) {
                            useLow =
                                instance.shouldUseLowResImages(mPageCollection?.getEditionGuid())
                        }

                        // The description is the headline with "<br />" removed, while the title
                        // keeps the raw headline.
                        val descToUse = article.headline?.replace("<br />", "")
                        // The link is chosen in order. When logged in and connected, the article's
                        // uniqueId is used. Otherwise a non-empty shareLink is used. Otherwise the
                        // default link resource is used with {{{articleId}}} replaced by uniqueId;
                        // for example, a template ".../{{{articleId}}}" with id "a1" becomes
                        // ".../a1".
                        val title: String?
                        val sharingLink: String?
                        if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn && NetworkUtils.isConnected(
                                getContext()
                            )
                        ) {
                            sharingLink = article.uniqueId
                            title = article.headline
                        } else if (!TextUtils.isEmpty(article.shareLink)) {
                            sharingLink = article.shareLink
                            title = article.headline
                        } else {
                            sharingLink =
                                getString(R.string.defaults_sharing_articleLink).replace(
                                    "{{{articleId}}}",
                                    article.uniqueId
                                )

                            title = article.headline
                        }

                        var shareImageUrl: String? = null
                        val sdkManager = SdkManagerInstance.getInstance()
                        if (sdkManager != null) {
                            // Uses the first image's full and small variants; checkAsset gets the
                            // low-resolution choice and the guid of the delegate's edition.
                            val image = article.images?.get(0)
                            // The edition comes from the delegate, not mPageCollection. If the
                            // delegate returns a different type, the cast throws and the base
                            // share runs after the error is reported.
                            val edition = mDelegate?.getEdition() as TemplateEdition?
                            shareImageUrl = sdkManager.checkAsset(
                                useLow,
                                image?.image,
                                image?.imageSmall,
                                edition?.editionGuid
                            )
                        }

                        // title is passed only as the cache name for getShareableImage. A null
                        // result, such as when thumbnail sharing is disabled or there is no asset,
                        // shares without an image.
                        val shareImage = getShareableImage(
                            title,
                            article.editionGuid,
                            shareImageUrl
                        )
                        // The sharing manager receives the cleaned headline, an empty string and
                        // the chosen link, anchored to the reader's root view.
                        ReaderManagerInstance.getInstance().sharingManager.share(
                            activity,
                            descToUse,
                            "",
                            sharingLink,
                            shareImage,
                            mRootView
                        )
                        // Both share branches return early; every failed check reaches
                        // super.doSharePage.
                        return
                    } else {
                        // The page title is "publication, display name - Page N" for a
                        // ReaderEdition and "name, display name - Page N" otherwise. For example,
                        // "Daily, Morning - Page 3". Kotlin string concatenation writes a null
                        // name as "null".
                        val title: String
                        if (this.mPageCollection is ReaderEdition) {
                            val pubName = mPageCollection?.getPublicationName()
                            title =
                                pubName + ", " + (mPageCollection?.getDisplayName() + " - Page " + page.getPageNum())
                        } else {
                            title =
                                mPageCollection?.getName() + ", " + mPageCollection?.getDisplayName() + " - Page " + page.getPageNum()
                        }

                        val pageContent: SimpleContent<*>? = page.getPageContent()
                        val shareDesc = getShareDescription(pageContent)
                        // The link comes from the page content first. If it is empty, the endpoint
                        // manager builds one from the edition guid and page number.
                        var sharingLink = getShareLink(pageContent)

                        if (TextUtils.isEmpty(sharingLink)) {
                            sharingLink = ReaderManagerInstance.getInstance().endpointManager.getShareLink(
                                page.getEditionGuid(),
                                page.getPageNum()
                            ).toString()
                        }

                        var shareImageUri: Uri? = null
                        if (!TextUtils.isEmpty(page.getThumbnailUrl())) {
                            // Prefixing "" turns the nullable thumbnail into a non-null String
                            // before replace.
                            val imageUrl = "" + page.getThumbnailUrl()
                            shareImageUri = Uri.parse(imageUrl.replace("https://origin.", "https://"))
                        }
                        // Without a thumbnail, the page JPG endpoint for the page's iosPid and
                        // last-modified value supplies the image.
                        if (shareImageUri == null && !TextUtils.isEmpty(page.getIosPid())) {
                            shareImageUri = ReaderManagerInstance.getInstance().endpointManager.getPageJpgEndpoint(
                                page.getIosPid(),
                                page.getLastModified()
                            )
                        }

                        // With an image, the inherited share helper is used and gets the page id,
                        // or "image" when the id is null, as the file name argument. Without an
                        // image, the sharing manager shares text only.
                        if (shareImageUri != null) {
                            share(
                                shareImageUri,
                                title,
                                shareDesc,
                                sharingLink,
                                if (page.getPageId() != null) page.getPageId()!! else "image"
                            )
                        } else {
                            ReaderManagerInstance.getInstance().sharingManager.share(
                                activity,
                                title,
                                shareDesc,
                                sharingLink,
                                null as Uri?,
                                mRootView
                            )
                        }
                        // Returning here keeps super.doSharePage from sharing the same page a
                        // second time.
                        return
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
        // Reached when the page or fragment checks fail, or after an exception was reported.
        super.doSharePage(page)
    }

    /**
     * Walks every page of every group in order and returns the first page that shares any article
     * guid with the current page. If the current page belongs to the groups, it matches itself
     * unless an earlier page holds one of its articles. Returns null when there is no match, no
     * groups, or an exception.
     */
    protected open fun findParentPageForArticle(): TemplatePage? {
        try {
            if (mPageGroups != null) {
                for (pageGroup in mPageGroups) {
                    for (page in pageGroup.pages) {
                        // Every page is cast to TemplatePage, and so is mCurrentPage below. Any
                        // other page type throws, which is reported, and null is returned.
                        val articles = (page as TemplatePage).articles
                        if (articles != null) {
                            for (article in articles) {
                                // The current page's articles are read again for each candidate
                                // article; when they are null, nothing can match.
                                val currentArticles = (mCurrentPage as TemplatePage).articles
                                if (currentArticles != null) {
                                    for (checkArticle in currentArticles) {
                                        if (checkArticle.articleGuid == article.articleGuid) {
                                            return page
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
        return null
    }

    /**
     * The layout resource this reader inflates.
     */
    override fun getLayout(): Int {
        return R.layout.fragment_reader_templates
    }

    /**
     * Template editions return no popup groups, and openPopupsList does nothing to match.
     */
    override fun getPopups(): PageGroups? {
        return null
    }

    /**
     * Resolves the saved section id or article id to the page to jump to
     */
    override fun getPostLoadPageJumpNum(): Int {
        // Resolves the section id first, returning a page group index. Otherwise it resolves the
        // page id, returning a page number. Otherwise, or when nothing matches, it returns the
        // base value. The section id is left for doPostLoadPageJump to clear; the page id is
        // cleared here.
        try {
            if (!TextUtils.isEmpty(mPostLoadPageSectionId)) {
                /*Identify the template section that we navigate to*/
                var templateSection: TemplateSection? = null

                var templateSections: List<TemplateSection?>? = null
                if (mPageCollection != null) {
                    templateSections = mPageCollection?.getTemplateSections()
                }
                // A null entry in the list makes section!! throw; the error is reported and the
                // base value is returned. The first section whose id matches, ignoring case, wins.
                if (templateSections != null) {
                    for (section in templateSections) {
                        if (section!!.id.equals(
                                mPostLoadPageSectionId,
                                ignoreCase = true
                            )
                        ) {
                            templateSection = section
                            break
                        }
                    }
                }

                /*Find the page group holding a matching page of that section*/
                var hasSetTarget = -1
                // Picks the first group index holding a page of that section, matched by name and
                // ignoring case, that is a pullout or is not itself a "templateSection" page. The
                // section's cover page is therefore skipped unless it is a pullout. For example,
                // with groups [0: cover of "News", 1: article in "News"], the result is 1.
                if (templateSection != null) {
                    var pageGroups: PageGroups? = null
                    if (mPageCollection != null) {
                        // Reads the page groups from the collection rather than mPageGroups.
                        pageGroups = mPageCollection?.pageGroups
                    }
                    if (pageGroups != null) {
                        var i = 0
                        val l = pageGroups.size
                        while (i < l) {
                            for (page in pageGroups[i].getPages()) {
                                if (page is TemplatePage) {
                                    val isTemplate: Boolean =
                                        page.originalTemplateName.equals(
                                            "templateSection",
                                            ignoreCase = true
                                        )

                                    if (page.section.equals(
                                            templateSection.name,
                                            ignoreCase = true
                                        )
                                        && (page.isPullout || !isTemplate)
                                    ) {
                                        hasSetTarget = i
                                        // This break ends only the inner loop over pages; the
                                        // hasSetTarget check below ends the outer loop over
                                        // groups.
                                        break
                                    }
                                }
                            }
                            if (hasSetTarget != -1) {
                                break
                            }
                            i++
                        }
                    }
                }
                // No section match falls through to the base value; the page id path is not tried
                // in that case.
                if (hasSetTarget != -1) {
                    return hasSetTarget
                }
            } else if (mPostLoadArticleId != null && mPostLoadArticleId!!.length > 0) {
                // Looks the id up in the reader's page groups and returns that page's number,
                // which doPostLoadPageJump maps back to a group index.
                val pageGroup = mPageGroups.getPageById(mPostLoadArticleId)
                // Cleared before the result is checked, so an id that was not found is not tried
                // again.
                mPostLoadArticleId = null
                if (pageGroup != null) {
                    return pageGroup.getPageNum()
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }

        return super.getPostLoadPageJumpNum()
    }

    /**
     * Returns the image URL as a Uri unless thumbnail sharing is disabled by a resource flag or
     * the URL is null or empty. cacheName and editionGuid are not read in this implementation, and
     * subclasses can override it.
     */
    protected open fun getShareableImage(
        cacheName: String?,
        editionGuid: String?,
        image: String?
    ): Uri? {
        if (!resources.getBoolean(R.bool.flags_disable_sharePageThumbnail)) {
            if (image != null && !TextUtils.isEmpty(image)) {
                return Uri.parse(image)
            }
        }

        return null
    }

    /**
     * The page browser and other custom views are placed through the parent's fragment manager;
     * subclasses can return a different one.
     */
    protected open fun getTargetFragmentManager(): FragmentManager {
        return parentFragmentManager
    }

    /**
     * Moves to the group holding the first page that shares an article with the current page, as
     * found by findParentPageForArticle. It does nothing when there is no current page or no
     * match.
     */
    protected open fun goToParentSection() {
        try {
            if (mCurrentPage != null) {
                val page = findParentPageForArticle()

                if (page != null && mPageGroups != null) {
                    goToIndex(mPageGroups.getIndexForPage(page))
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
    }

    /**
     * Returns true when this reader has fully handled the action. Popup and article selections
     * return the result of handleArticleSelected directly. Cases that fall through, such as
     * unknown custom views or logout, reach super.handleAction, and so does any exception after it
     * is reported.
     */
    override fun handleAction(action: Action): Boolean {
        try {
            when (action.name) {
                Action.ActionName.OPEN_MEDIA_OBJ -> {
                    // No own handling; passed on to the base reader
                    if ((action.getParams() != null
                                && !action.getParams()!!.isEmpty())
                        && (action.getParam(Action.ActionParam.MEDIA_OBJECT) is MediaObject)
                    ) {
                    }
                }

                // OPEN_POPUP never reaches the base reader. A non-empty popup id is resolved as an
                // article, and false is returned if it is not found; otherwise true is returned.
                Action.ActionName.OPEN_POPUP -> {
                    if ((action.getParams() != null
                                && !action.getParams()!!.isEmpty())
                        && (action.getParam(Action.ActionParam.POPUP_ID) is String)
                    ) {
                        val popupId = action.getParam(Action.ActionParam.POPUP_ID) as String?
                        if (popupId != null && popupId.isNotEmpty()) {
                            return handleArticleSelected(popupId, action)
                        }
                    }
                    return true
                }

                // Only the custom views named below are handled here; a missing or unknown name
                // falls through to the base reader.
                Action.ActionName.OPEN_CUSTOM_VIEW -> if (action.getParams() != null
                    && action.getParams()!!
                        .containsKey(Action.ActionParam.CUSTOM_VIEW)
                ) {
                    val customView = action.getParam(
                        Action.ActionParam.CUSTOM_VIEW
                    )
                    if (!TextUtils.isEmpty(customView?.toString())) {
                        // The parameter is untyped, so these are equality checks against strings;
                        // a non-string value matches none of them.
                        if (customView == "Home") {
                            goToStartPage()
                            return true
                        } else if (customView == Action.ActionName.TOGGLE_FIT_TO_WIDTH.configName) {
                            // Resends the request as a TOGGLE_FIT_TO_WIDTH action, copying the
                            // incoming VALUE into its FIT_TO_WIDTH parameter.
                            val newAction = Action(
                                Action.ActionName.TOGGLE_FIT_TO_WIDTH,
                                TAG
                            )
                            newAction.addParam(
                                Action.ActionParam.FIT_TO_WIDTH,
                                action.getParam(
                                    Action.ActionParam.VALUE
                                )
                            )

                            val instance = SdkManagerInstance.getInstance()
                            instance?.readerManager?.actionManager?.notify(
                                newAction
                            )
                            return true
                        } else if (customView == Action.ActionName.TOGGLE_PAGE_MODE.configName) {
                            // Resends the request as a TOGGLE_PAGE_MODE action that keeps the
                            // incoming VALUE.
                            val newAction = Action(
                                Action.ActionName.TOGGLE_PAGE_MODE,
                                TAG
                            )
                            newAction.addParam(
                                Action.ActionParam.VALUE,
                                action.getParam(
                                    Action.ActionParam.VALUE
                                )
                            )

                            val instance = SdkManagerInstance.getInstance()
                            instance?.readerManager?.actionManager?.notify(
                                newAction
                            )
                            return true
                        } else if (customView == "BackToSection") {
                            // When the resource flag is set and a previous page exists, it goes to
                            // the page in the collection whose id matches the previous page,
                            // ignoring case, and then clears mPreviousPage. Otherwise it goes to
                            // the parent section of the current article.
                            if (resources.getBoolean(R.bool.showBackButtonFromSectionsOnly)
                                && mPreviousPage != null
                            ) {
                                var sectionToOpen: BaseReaderPage? = null
                                val pages =
                                    if (mPageCollection != null) mPageCollection?.pages else null
                                if (pages != null) {
                                    val l = pageCount
                                    var i = 0
                                    // There is no break, so the last page with a matching id wins.
                                    while (i < l) {
                                        val page = pages[i]
                                        if (page.pageId != null && page.pageId!!.equals(
                                                mPreviousPage?.pageId,
                                                ignoreCase = true
                                            )
                                        ) {
                                            sectionToOpen = page
                                        }
                                        i++
                                    }
                                    if (sectionToOpen != null) {
                                        goToPage(sectionToOpen.getPageNum())
                                    }
                                }
                                mPreviousPage = null
                            } else {
                                goToParentSection()
                            }
                            return true
                        } else if (customView == "editionUpdate") {
                            // With no delegate, "editionUpdate" is still reported as handled.
                            if (mDelegate != null) {
                                mDelegate!!.handleEditionUpdatedAction(action)
                            }
                            return true
                        }
                    }
                }

                // Logout may also jump to the first group when the resource flag is set; the
                // action then continues to the base reader.
                Action.ActionName.LOGIN_LOGOUT -> if (resources.getBoolean(R.bool.returnToPageOneOnLogout)) {
                    goToIndex(0)
                }

                Action.ActionName.ARTICLE_SELECTED -> if ((action.getParams() != null)
                    && action.getParams()!!
                        .containsKey(Action.ActionParam.PAGE_GUID)
                ) {
                    // The PAGE_GUID value is cast to String. Any other type throws, which is
                    // reported, and the base reader handles the action.
                    val articleId = action.getParam(
                        Action.ActionParam.PAGE_GUID
                    ) as String
                    if (!TextUtils.isEmpty(articleId)) {
                        return handleArticleSelected(articleId, action)
                    }
                }

                // Turns OPEN_URI into an OPEN_CUSTOM_VIEW action. If no custom view is given, a
                // URI ending in ".pdf" opens in "pdfFragment" or "browser" depending on a flag,
                // and anything else opens in "webview". The check is case-sensitive, so "a.PDF"
                // goes to "webview". Null params fall through to the base reader.
                Action.ActionName.OPEN_URI -> {
                    val newParams = action.getParams()
                    if (newParams != null) {
                        val uri: String? = newParams.get(Action.ActionParam.URI) as? String
                        var customViewType: Any? =
                            newParams.get(Action.ActionParam.CUSTOM_VIEW)
                        if (customViewType as? String == null) {
                            //No custom view set, choose one from the link type
                            if (uri != null && uri.endsWith(".pdf")) {
                                customViewType =
                                    if (resources.getBoolean(R.bool.flag_reader_openPdfLinksInFragment)) {
                                        "pdfFragment"
                                    } else {
                                        "browser"
                                    }
                            } else {
                                customViewType = "webview"
                            }
                            // The same params map is passed on to the new action, so this put also
                            // changes the map held by the original action.
                            newParams.put(Action.ActionParam.CUSTOM_VIEW, customViewType)
                        }
                        val customViewAction = Action(
                            Action.ActionName.OPEN_CUSTOM_VIEW,
                            TAG,
                            newParams
                        )
                        // The new action gets this reader's default parameters, including the
                        // application guid, before it is sent.
                        addDefaultParams(customViewAction)
                        ReaderManagerInstance.getInstance().actionManager.notify(customViewAction)
                        return true
                    }
                }

                // Consumed without any work here, so the base reader never handles section
                // selection.
                Action.ActionName.SECTION_SELECTED -> return true
                else -> {}
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
        return super.handleAction(action)
    }

    /**
     * Searches the page groups in order for a page at level "article" whose articles match the
     * guid, or whose page id matches it, ignoring case. The left page is checked before the right
     * one. If that fails, it searches the collection's article and PDF pages by article guid, then
     * any page by page id. A match records the page being left, saves it, navigates, and returns
     * true.
     */
    protected open fun handleArticleSelected(articleGuid: String, action: Action): Boolean {
        try {
            if (!TextUtils.isEmpty(articleGuid)) {
                var i = 0
                val pageGroups = mPageGroups.iterator()
                while (pageGroups.hasNext()) {
                    val pageGroup = pageGroups.next()

                    if (pageGroup.hasLeft()) {
                        val page = pageGroup.left
                        if (page is TemplatePage) {
                            if ("article".equals(page.level, ignoreCase = true)) {
                                val articles = page.articles
                                if (articles != null && !articles.isEmpty()) {
                                    for (article in articles) {
                                        // The page id comparison sits inside the article loop, so
                                        // in this pass only pages with at least one article can
                                        // match by id.
                                        if (articleGuid.equals(
                                                article.articleGuid,
                                                ignoreCase = true
                                            ) || page.pageId.equals(articleGuid, ignoreCase = true)
                                        ) {
                                            // Called before goToIndex because setPreviousPage
                                            // reads the current page and group, which must still
                                            // be the page being left.
                                            setPreviousPage(action, articleGuid)
                                            saveArticleClickedFromSectionIndex()
                                            goToIndex(i)
                                            return true
                                        }
                                    }
                                }
                            }
                        }

                        val rightPage = pageGroup.right
                        if (rightPage is TemplatePage) {
                            if ("article".equals(rightPage.level, ignoreCase = true)) {
                                val articles = rightPage.articles
                                if (articles != null && !articles.isEmpty()) {
                                    for (article in articles) {
                                        if (articleGuid.equals(
                                                article.articleGuid,
                                                ignoreCase = true
                                            ) || rightPage.pageId.equals(articleGuid, ignoreCase = true)
                                        ) {
                                            setPreviousPage(action, articleGuid)
                                            saveArticleClickedFromSectionIndex()
                                            goToIndex(i)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    } else if (pageGroup.hasRight()) {
                        val rightPage = pageGroup.right
                        if (rightPage is TemplatePage) {
                            if ("article".equals(rightPage.level, ignoreCase = true)) {
                                val articles = rightPage.articles
                                if (articles != null && !articles.isEmpty()) {
                                    for (article in articles) {
                                        if (articleGuid.equals(
                                                article.articleGuid,
                                                ignoreCase = true
                                            ) || rightPage.pageId.equals(articleGuid, ignoreCase = true)
                                        ) {
                                            setPreviousPage(action, articleGuid)
                                            saveArticleClickedFromSectionIndex()
                                            goToIndex(i)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // i counts groups as they are iterated, so goToIndex receives the matching
                    // group's index.
                    i++
                }
                //Not found in the page groups, search the collection's article pages
                if (mPageCollection != null) {
                    var newPage: BaseReaderPage? = null
                    var pageList: List<BaseReaderPage?>? = null
                    if (mPageCollection != null) {
                        pageList = mPageCollection?.getPages()
                    }
                    if (pageList != null) {
                        val l = pageList.size
                        if (l > 0) {
                            var j = 0
                            while (j < l) {
                                var article = pageList[j]
                                // This fallback does not require the "article" level; it checks
                                // only the template name.
                                if ((article is TemplatePage)
                                    && ("templateArticle".equals(
                                        article.originalTemplateName,
                                        ignoreCase = true
                                    ) || "page_pdf".equals(
                                        article.originalTemplateName,
                                        ignoreCase = true
                                    ))
                                ) {
                                    val origArticle = article
                                    val articles = (article as TemplatePage).articles
                                    if (articles != null && !articles.isEmpty()) {
                                        for (art in articles) {
                                            if (articleGuid.equals(
                                                    art.articleGuid,
                                                    ignoreCase = true
                                                )
                                            ) {
                                                newPage = origArticle
                                                break
                                            }
                                        }
                                    }
                                }
                                if (newPage != null) {
                                    break
                                }
                                j++
                            }

                            //Try matching to page-id too
                            if (newPage == null) {
                                var j = 0
                                while (j < l) {
                                    val pageCheck: BaseReaderPage? = pageList[j]
                                    if (pageCheck?.getPageId() != null
                                        && pageCheck.getPageId().equals(
                                            articleGuid,
                                            ignoreCase = true
                                        )
                                    ) {
                                        newPage = pageCheck
                                        break
                                    }
                                    j++
                                }
                            }

                            if (newPage != null) {
                                setPreviousPage(action, articleGuid)
                                saveArticleClickedFromSectionIndex()
                                // The page number is converted to its page group index.
                                goToIndex(mPageGroups.getIndexForPnum(newPage.getPageNum()))
                                return true
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
        return false
    }

    /**
     * Also requires the template section list to be non-null; an empty list counts as ready here,
     * although onCollectionObtained fetches again for an empty list.
     */
    override fun isContentReady(collection: TemplateEdition?): Boolean {
        return (super.isContentReady(collection)
                && collection?.templateSections != null)
    }

    /**
     * Reads the page id saved for this edition's guid and, if it is non-empty, sets mPreviousPage
     * to the last page in the collection with that id, ignoring case. If nothing matches,
     * mPreviousPage is left as it was.
     */
    protected open fun loadArticleClickedFromSectionIndex() {
        try {
            val preferences =
                ReaderManagerInstance.getInstance()?.applicationContext?.getSharedPreferences(
                    ARTICLE_JUMP_INDEXES,
                    Context.MODE_PRIVATE
                )
            val clickedId = preferences?.getString(mPageCollection?.getEditionGuid(), "")

            if (clickedId != null && clickedId.length > 0) {
                var sectionToOpen: BaseReaderPage? = null
                val pages =
                    if (mPageCollection != null) mPageCollection?.pages else null
                if (pages != null) {
                    val l = pageCount
                    var i = 0
                    while (i < l) {
                        val page = pages[i]
                        if (page.pageId != null && page.pageId!!.equals(
                                clickedId,
                                ignoreCase = true
                            )
                        ) {
                            sectionToOpen = page
                        }
                        i++
                    }
                    if (sectionToOpen != null) {
                        mPreviousPage = sectionToOpen
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    override fun loadSettings() {
        super.loadSettings()
    }

    /**
     * Delivers the edition's pullouts to the listener, reading them from the database when the
     * edition holds none. Without a listener, the database read still runs and its result is
     * dropped. A null edition reads with a null guid.
     */
    protected fun obtainPullouts(
        edition: TemplateEdition?,
        listener: IContentManager.IContentListListener<List<IContent>>?
    ) {
        val pullouts = edition?.templatePullouts
        if (pullouts == null) {
            val instance = SdkManagerInstance.getInstance()
            instance?.readerManager?.contentManager?.getTemplatePulloutsFromDb(
                edition?.editionGuid, mContentOptions,
                object : IContentManager.IContentListListener<List<IContent>> {
                    override fun deliverContent(content: List<IContent>?) {
                        listener?.deliverContent(content)
                    }

                    override fun failed(ex: ContentException) {
                        listener?.failed(ex)
                    }
                }
            )
        } else {
            if (listener != null) {
                // The pullout list is passed on as a list of IContent through an unchecked cast.
                listener.deliverContent(pullouts as List<IContent>)
            }
        }
    }

    /**
     * Makes sure sections exist, then always continues with obtainPullouts. The listener therefore
     * receives the pullout list, not the sections. A failure to read sections goes to the
     * listener, and any exception thrown here is reported.
     */
    override fun obtainSections(
        edition: TemplateEdition?,
        listener: IContentManager.IContentListListener<List<IContent>>?
    ) {
        try {
            if (edition?.templateSections == null) {
                val instance = SdkManagerInstance.getInstance()
                instance?.readerManager?.contentManager?.getTemplateSectionsFromDb(
                    edition?.editionGuid, mContentOptions,
                    object : IContentManager.IContentListListener<List<IContent>> {
                        override fun deliverContent(content: List<IContent>?) {
                            // The delivered sections are not used here; the chain only waits for
                            // the read to finish before pullouts are read.
                            obtainPullouts(edition, listener)
                        }

                        override fun failed(ex: ContentException) {
                            listener?.failed(ex)
                        }
                    }
                )
            } else {
                obtainPullouts(edition, listener)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Runs the base handling first. An edition with a non-empty section list is opened at once and
     * counted as opened. Otherwise sections and pullouts are read first, and then
     * onContentsObtained receives the same collection object. The tracking calls are made only on
     * the immediate path. A read failure goes to onContentException.
     */
    override fun onCollectionObtained(collection: TemplateEdition?) {
        super.onCollectionObtained(collection)

        try {
            if (collection != null && (collection.templateSections != null && !collection.templateSections!!.isEmpty())) {
                alreadyTrackedOpening = false
                trackEditionOpened()
                onContentsObtained(collection)
                return
            } else {
                obtainSections(collection, object : IContentManager.IContentListListener<List<IContent>> {
                    override fun deliverContent(content: List<IContent>?) {
                        try {
                            onContentsObtained(collection)
                        } catch (t: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG,
                                    t
                                )
                            )
                        }
                    }

                    override fun failed(ex: ContentException) {
                        onContentException(ex)
                    }
                })
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * The delegate reference is dropped before the base teardown.
     */
    override fun onDestroy() {
        mDelegate = null

        super.onDestroy()
    }

    override fun onPageChanged(pageIndex: Int, sendAction: Boolean) {
        // Calls the base first so that mCurrentPage and the pager reflect the new index before the
        // checks below.
        super.onPageChanged(pageIndex, sendAction)
        try {
            //If viewing a Section, clear the previousPage storage
            if (mCurrentPage is TemplatePage
                && "templateSection" == (mCurrentPage as TemplatePage).originalTemplateName
            ) {
                // Reaching a section page clears mPreviousPage and the saved clicked-page id for
                // this edition.
                resetLastSection()
            }

            // Refreshes the web view of the fragment at the pager's current item, which may differ
            // from pageIndex if the pager has not moved yet.
            if (mPagesAdapter != null) {
                val fragment: Fragment? =
                    mPagesAdapter.getExistingFragment(mViewPager.getCurrentItem())
                if (fragment is TemplatePageFragment) {
                    val templatePageFragment = fragment
                    templatePageFragment.updateWebView()
                }
            }
        } catch (t: Throwable) {
            // A failure here is treated as a reader load failure.
            readerLoadFailure(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Refreshes the web page on screen when the reader resumes; errors are only printed.
            if (mPagesAdapter != null) {
                val fragment: Fragment? =
                    mPagesAdapter.getExistingFragment(mViewPager.getCurrentItem())
                if (fragment is TemplatePageFragment) {
                    val templatePageFragment = fragment
                    templatePageFragment.updateWebView()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun openPopupsList(article: BaseReaderPage) {
    }

    /**
     * Saving with a null mPreviousPage writes a null value for the edition key, which
     * SharedPreferences treats as removing the key.
     */
    protected open fun resetLastSection() {
        try {
            mPreviousPage = null
            saveArticleClickedFromSectionIndex()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Saves the page being left under the edition guid in the private "editions_jumpIndexes"
     * preferences. commit writes synchronously on the calling thread.
     */
    protected open fun saveArticleClickedFromSectionIndex() {
        try {
            ReaderManagerInstance.getInstance()?.applicationContext?.getSharedPreferences(
                ARTICLE_JUMP_INDEXES,
                Context.MODE_PRIVATE
            )?.edit()?.putString(mPageCollection?.getEditionGuid(), mPreviousPage?.getPageId())
                ?.commit()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * This reader never saves reader configuration.
     */
    override fun savePSConfig(): Boolean {
        return false
    }

    fun setDelegate(delegate: IContentDelegate?) {
        mDelegate = delegate
    }

    /**
     * Besides the base number, it keeps the current page id so that getPostLoadPageJumpNum can
     * find the same page by id, which it prefers over the base value.
     */
    override fun setPostLoadPageJumpNum(postLoadPageJumpNum: Int) {
        super.setPostLoadPageJumpNum(postLoadPageJumpNum)
        try {
            if (mCurrentPage != null) {
                mPostLoadArticleId = mCurrentPage!!.pageId
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun setPostLoadPageJumpNum(postLoadPageJumpNum: Int, pageType: String?) {
        super.setPostLoadPageJumpNum(postLoadPageJumpNum, pageType)
    }

    /**
     * Chooses the page to return to. Without a PAGE_NUM parameter, the current page is used. With
     * an Int PAGE_NUM of 1 on a dual page, the left page is used. Any other Int uses the right
     * page if present, else the left; for example, PAGE_NUM 2 on a spread picks the right page. A
     * PAGE_NUM that is not an Int leaves mPreviousPage unchanged. Null params throw, and the error
     * is printed.
     */
    protected open fun setPreviousPage(action: Action, articleGuid: String) {
        try {
            if (mPageCollection != null && mPageCollection?.getPages() != null) {
                if (action.getParams()!!
                        .containsKey(Action.ActionParam.PAGE_NUM)
                ) {
                    //A page number was passed with the action, use it to pick the page
                    var clickedPageNum = action.getParams()!!.get(Action.ActionParam.PAGE_NUM)

                    clickedPageNum = if (clickedPageNum is Int) clickedPageNum else null
                    if (clickedPageNum != null) {
                        if (mCurrentPageGroup.isDualPage
                            && clickedPageNum == 1
                        ) {
                            mPreviousPage = mCurrentPageGroup.left
                        } else if (mCurrentPageGroup.hasRight()) {
                            mPreviousPage = mCurrentPageGroup.getRight()
                        } else {
                            mPreviousPage = mCurrentPageGroup.left
                        }
                    }
                } else {
                    mPreviousPage = mCurrentPage
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Builds and shows the page browser for the current collection, with the current page's
     * 1-based position and the section list. It then announces that the browser is visible.
     * Nothing happens when the collection has no page groups.
     */
    override fun showPageBrowser(targetId: Int) {
        //Do not call super
        try {
            var pageGroups: PageGroups? = null
            if (mPageCollection != null) {
                pageGroups = mPageCollection?.getPageGroups()
            }

            if (pageGroups != null) {
                val args = Bundle()
                args.putBoolean("arg_manual_load", true)

                val pageBrowserFragment: TemplatePageBrowserFragment =
                    createPageBrowserFragment()

                // The current group comes from the collection's groups at the reader's current
                // index; its left page, or its right page if it has no left, is looked up in the
                // flat page list.
                val currentPageGroup = pageGroups[getCurrentPageIndex()]
                var pagePosition = 0
                val iterator = pageGroups.getPageList().iterator()
                var hasFoundKey = false
                while (iterator.hasNext()) {
                    val page = iterator.next()
                    if (currentPageGroup.hasLeft())
                        hasFoundKey =
                            page.pageId.equals(currentPageGroup.getLeft().pageId, ignoreCase = true)
                    else
                        hasFoundKey = page.pageId.equals(
                            currentPageGroup.right.pageId,
                            ignoreCase = true
                        )
                    if (hasFoundKey)
                        break
                    pagePosition++
                }
                if (!hasFoundKey) {
                    pagePosition = -1
                }
                // The position is 1-based. If the matching page is third in the list, pagePosition
                // is 2 and "arg_pagenum" is 3; when no page matches, it is 0.
                args.putInt("arg_pagenum", pagePosition + 1)
                args.putString("arg_edition_id", mPageCollection?.getEditionGuid())

                pageBrowserFragment.setArguments(args)
                pageBrowserFragment.setEnableSkipBtns(false)

                val pages = pageGroups.pageList
                if (mPageCollection?.getTemplateSections() != null) {
                    val sections = ArrayList<ReaderSection>()
                    var pageBrowserSections: SparseArray<String>? = null
                    if (mPageCollection != null) {
                        pageBrowserSections = mPageCollection?.pageBrowserSections
                    }
                    // Predefined browser sections are keyed by 0-based page position. For example,
                    // key 4 named "Sport" gives startPage 5 and target "5", and the name is used
                    // as the id too.
                    if (pageBrowserSections != null) {
                        var i = 0
                        val size = pageBrowserSections.size()
                        while (i < size) {
                            val pageNum = pageBrowserSections.keyAt(i)
                            val name: String = pageBrowserSections.get(pageNum)
                            val readerSection = ReaderSection()
                            readerSection.name = name
                            readerSection.id = name
                            readerSection.startPage = pageNum + 1
                            readerSection.target = readerSection.startPage.toString()
                            sections.add(readerSection)
                            i++
                        }
                    } else {
                        // Without predefined sections, each "templateSection" page starts a
                        // section at its 1-based position in the list, and indexOf uses the first
                        // occurrence.
                        for (page in pages) {
                            if (page is TemplatePage) {
                                val isSection: Boolean = page.originalTemplateName.equals(
                                    "templateSection",
                                    ignoreCase = true
                                )
                                if (isSection) {
                                    val readerSection = ReaderSection()
                                    readerSection.name = page.section
                                    readerSection.id = page.id
                                    readerSection.startPage = pages.indexOf(page) + 1
                                    readerSection.target = readerSection.startPage.toString()
                                    sections.add(readerSection)
                                }
                            }
                        }
                    }
                    sections.trimToSize()
                    // Sections are given to the browser only when the collection has template
                    // sections.
                    pageBrowserFragment.setSections(sections)
                }

                pageBrowserFragment.setShowPageNumbers(false)
                pageBrowserFragment.setPages(pages)
                pageBrowserFragment.setShowClose(resources.getBoolean(com.sollario.reader_sdk.R.bool.browser_pages_showClose))
                // Shown as a custom view in targetId, which also blocks touches on the reader.
                toggleCustomView(pageBrowserFragment, targetId)


                /*
			Notify others that pagebrowser state has changed
			 */

                val action = Action(
                    Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED,
                    TAG
                )
                // The visibility change is sent with the current page's parameters and the default
                // parameters.
                action.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE)
                addPageParams(action, mCurrentPage)
                addDefaultParams(action)

                val instance = SdkManagerInstance.getInstance()
                instance?.readerManager?.actionManager?.notify(action)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Posted to the root view so the fragment work runs later on the UI thread. It removes any
     * fragment in targetId and pops the top back-stack entry, then adds the new fragment with
     * fades to the back stack, and finally asks the reader to block touches. Errors inside the
     * runnable are reported separately from errors in posting it.
     */
    protected open fun toggleCustomView(customView: Fragment, targetId: Int) {
        try {
            mRootView.post(Runnable {
                try {
                    val targetFragMan = getTargetFragmentManager()
                    val fragment = targetFragMan.findFragmentById(targetId)
                    var fragmentTransaction = targetFragMan.beginTransaction()
                    if (fragment != null) {
                        // The removal is committed and the top back-stack entry is popped
                        // immediately, so the replace below does not stack onto the earlier entry.
                        fragmentTransaction.remove(fragment).commit()
                        targetFragMan.popBackStackImmediate()
                    }

                    // A committed transaction cannot be reused, so a new one is started for the
                    // replace.
                    fragmentTransaction = targetFragMan.beginTransaction()
                    fragmentTransaction.setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                    ).replace(
                        targetId,
                        customView
                    ).addToBackStack(null).commit()

                    // Other listeners receive BLOCK_READER_TOUCH with FLAG true, the collection id
                    // as the edition guid, and the current page and default parameters.
                    val action = Action(
                        Action.ActionName.BLOCK_READER_TOUCH,
                        javaClass.getSimpleName()
                    )
                    action.addParam(Action.ActionParam.FLAG, true)
                    action.addParam(
                        Action.ActionParam.EDITION_GUID,
                        mPageCollection?.id
                    )
                    addPageParams(action, mCurrentPage)
                    addDefaultParams(action)

                    val instance = SdkManagerInstance.getInstance()
                    instance?.readerManager?.actionManager?.notify(
                        action
                    )
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            javaClass.getSimpleName(),
                            t
                        )
                    )
                }
            })
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    t
                )
            )
        }
    }

    /**
     * Replaces a page in the groups with an updated copy. If the copy lacks full articles, it
     * keeps those of the existing page with the same id. If the replaced page is in the current
     * group, onPageChanged runs again without sending an action, which refreshes the shown web
     * view.
     */
    override fun updatePageContent(observedPage: ReaderPage?) {
        try {
            if (observedPage != null && mPageGroups != null) {
                if (mPageGroups != null && mPageGroups.size > 0) {
                    val existingPage = mPageGroups.getPageById(observedPage.id)
                    //Assign additional information
                    if (existingPage != null && observedPage is TemplatePage) {
                        val origPage = existingPage as TemplatePage
                        if (origPage.fullArticles != null
                            && observedPage.fullArticles == null
                        ) {
                            // For example, an updated page that arrives without full articles
                            // keeps the list already loaded, so article sharing still works for
                            // it.
                            observedPage.fullArticles = origPage.fullArticles
                        }
                    }

                    // setPage returns the group index of the replaced page, or -1 when none was
                    // replaced.
                    val index = mPageGroups.setPage(observedPage)
                    if (index > -1 && mCurrentPageIndex == index) {
                        onPageChanged(index, false)
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    companion object {
        /**
         * Source name used in error reports and as the sender of actions created here.
         */
        internal val TAG: String = TemplateReader::class.java.simpleName
        /**
         * Name of the private SharedPreferences file that maps edition guids to the id of the page
         * to return to.
         */
        private val ARTICLE_JUMP_INDEXES: String = "editions_jumpIndexes"
    }
}
