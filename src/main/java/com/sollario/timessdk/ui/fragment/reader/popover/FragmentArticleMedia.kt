/*
 * Shows the media items of one article as a swipeable gallery with dot progress, and reports page
 * changes to the reader's action manager. setupArguments reads the article id, and loadContent()
 * asks the content manager for that article from the database. The callback passes the result to
 * loadContent(list), which copies the first article's media into mList, builds an
 * ArticleMediaGalleryAdapter and attaches it to the pager on a posted runnable. notifyPageChange
 * reads mFirstArticle and mList, so its action fields are only filled in after content has loaded.
 * onDestroyView clears all three state fields. Failures are reported through
 * ReaderManager.reportError and never rethrown.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.adapter.gallery.ArticleMediaGalleryAdapter
import com.sollario.timessdk.ui.fragment.reader.StandaloneContentFragment

open class FragmentArticleMedia : StandaloneContentFragment() {

    /**
     * The article id from the "currentpageid" argument, the article loaded for it, and that
     * article's media items in pager order.
     */
    protected var mContentId: String? = null
    protected var mFirstArticle: TemplateArticle? = null
    protected var mList: ArrayList<IContent>? = null

    override fun getLayout(): Int {
        return R.layout.fragment_reader_article_media
    }

    /**
     * Always sends a CLOSE_VIEW action for "MEDIA_VIEW", whichever view was clicked; the base
     * class handler is not called.
     */
    override fun handleCloseClick(closeBtn: View?) {
        try {
            val action = Action(Action.ActionName.CLOSE_VIEW, "MEDIA_VIEW")
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            mContentId = args?.getString("currentpageid", null)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun loadContent() {
        try {
            // A null or empty id skips the database query, so no adapter is created and the
            // gallery stays empty.
            mContentId?.let { id ->
                if (!TextUtils.isEmpty(id)) {
                    // The query API takes a list of ids, so the single id is wrapped in a
                    // one-element list.
                    val list = ArrayList<String>()
                    list.add(id)
                    list.trimToSize()
                    ReaderManagerInstance.getInstance().contentManager.getTemplateArticlesFromDb(list, ContentOptions(), object : IContentManager.IContentListListener<List<TemplateArticle>> {
                        override fun deliverContent(content: List<TemplateArticle>?) {
                            // A null delivery is ignored without any report; only failed() reports
                            // an error.
                            content?.let {
                                try {
                                    loadContent(it)
                                } catch (e: Throwable) {
                                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@FragmentArticleMedia.javaClass.simpleName, e))
                                }
                            }
                        }

                        override fun failed(ex: ContentException) {
                            ReaderManager.reportError(ex)
                        }
                    })
                }
            }
        } catch(e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Only the first article is used. An empty list throws at list[0], and the catch below reports
     * it.
     */
    protected fun loadContent(list: List<TemplateArticle>?) {
        if (list == null) return
        try {
            mFirstArticle = list[0]
            mFirstArticle?.let { article ->
                mList = ArrayList()
                mList?.let { listLocal ->
                    listLocal.addAll(article.media)
                    listLocal.trimToSize()
                    if (listLocal.size > 0) {
                        // The cast always holds because createAdapter is final and returns an
                        // ArticleMediaGalleryAdapter. The edition guid is passed to the adapter
                        // for the items it builds.
                        mAdapter = createAdapter(listLocal)
                        (mAdapter as ArticleMediaGalleryAdapter).mEditionGuid = article.editionGuid
                        // Adapter assignment and page selection are posted to the container's
                        // queue, so they run after the current pass and not within this callback.
                        mContentContainer?.post {
                            try {
                                mContentContainer?.adapter = mAdapter
                                mContentContainer?.currentItem = mCurrentPageIndex ?: 0
                            } catch (e: Throwable) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "StandaloneContentFragment", e))
                            }
                        }
                        // Dots appear only when there is more than one page. For example, 3 media
                        // items with no saved index show 3 dots with index 0 selected, while 1
                        // item hides them.
                        if (listLocal.size > 1) {
                            setupDotProgress(listLocal.size, mCurrentPageIndex ?: 0)
                        } else {
                            hideDotProgress()
                        }
                    } else {
                        hideDotProgress()
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    protected fun createAdapter(list: ArrayList<IContent>) : FragmentPagerAdapter {
        return ArticleMediaGalleryAdapter(childFragmentManager, list)
    }

    /**
     * The action carries the article's edition guid and id, the new index, and the media item at
     * that index. For example, position 2 sends mList[2]; before loading, the guids and item are
     * null.
     */
    override fun notifyPageChange(position: Int) {
        super.notifyPageChange(position)
        try {
            val action = Action(Action.ActionName.PAGE_CHANGED, javaClass.simpleName)
            action.addParam(Action.ActionParam.EDITION_GUID, mFirstArticle?.editionGuid)
            action.addParam(Action.ActionParam.PAGE_GUID, mFirstArticle?.id)
            action.addParam(Action.ActionParam.PAGE_INDEX, position)
            action.addParam(Action.ActionParam.PAGE, mList?.get(position))
            ReaderManagerInstance.getInstance()?.actionManager?.notify(action)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Clearing these drops the loaded content with the view, so notifyPageChange sends null fields
     * until loadContent runs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mList = null
        mFirstArticle = null
        mContentId = null
    }
}
