/*
 * Browses the pages already held in mPages instead of fetching them. Sections and tabs are linked
 * by start page in both directions: findTabForPage maps a page number to a section tab, and
 * onSectionTabSelected maps a tab back to a carousel position. A tap sends GOTOPAGE to the
 * reader's action manager.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.fragment.pagebrowser.PageBrowserFragment

/**
 * The page browser of a template edition: the edition's pages in the carousel, with its
 * sections as tabs; a tapped page is opened in the reader (GOTOPAGE with its page number).
 */
open class TemplatePageBrowserFragment : PageBrowserFragment<BaseReaderPage>() {
    protected open var mStyle: StyleSettings? = null
    protected open var applyHeadlineResizing = false
    protected open var mShowPageTitles = true

    fun setApplyHeadlineResize(apply: Boolean) {
        applyHeadlineResizing = apply
    }

    fun setShowPageTitles(show: Boolean) {
        mShowPageTitles = show
    }

    fun setStyle(style: StyleSettings?) {
        mStyle = style
    }

    /**
     * No lookup is made: whatever mPages holds at this point, null included, goes straight to
     * obtainedPagesFromDB.
     */
    override fun fetchContents() {
        obtainedPagesFromDB(mPages)
    }

    override fun findTabForPage(page: BaseReaderPage?): TabLayout.Tab? {
        val pageNum = page?.pageNum ?: return null
        // Picks the last section starting at or before the page. With sections starting at 1, 5
        // and 9, page 7 gives index 1. This holds only when the sections are in ascending start
        // order.
        val index = mSections?.indexOfLast { it.startPage <= pageNum } ?: -1
        // With no sections, or a page before the first section, no tab is returned.
        return if (index > -1) mSectionTabs?.getTabAt(index) else null
    }

    /**
     * Left empty, so a page change in the carousel triggers nothing here.
     */
    override fun handlePageChanged(position: Int, page: IBrowsable?) {
    }

    override fun onSectionTabSelected(tab: TabLayout.Tab?) {
        val section = mSections?.getOrNull(tab?.position ?: -1) ?: return
        // Carousel children are numbered one below startPage, so a section starting at page 5
        // scrolls to child 4.
        mImageCarouselView?.scrollToSelectedChild(section.startPage - 1, true)
    }

    override fun onIndexClickedListener(view: View?, index: Int) {
        // An out-of-range index or a null mPages does nothing.
        val page = mPages?.getOrNull(index) ?: return
        val action = Action(Action.ActionName.GOTOPAGE, javaClass.simpleName)
        action.addParam(Action.ActionParam.PAGE_NUM, page.pageNum)
        ReaderManagerInstance.getInstance().actionManager.notify(action)
    }
}
