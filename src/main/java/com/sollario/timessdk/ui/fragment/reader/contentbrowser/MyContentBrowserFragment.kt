/*
 * Loads the reader's bookmarked template pages through the bookmark manager and hands them to the
 * inherited browser through obtainedPagesFromDB. Tapping a page sends OPEN_BOOKMARK with the page
 * guid to the action manager, in place of the parent's GOTOPAGE.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * "My content": the bookmarked template pages in the browser; a tapped one is opened in the
 * bookmark reader (OPEN_BOOKMARK with its page guid).
 */
open class MyContentBrowserFragment : TemplatePageBrowserFragment() {

    override fun fetchContents() {
        val options = ContentOptions().apply { pageType = "template" }
        // If the bookmark manager is null, no request is made and obtainedPagesFromDB is never
        // called.
        ReaderManagerInstance.getInstance().bookmarkManager?.getAllBookmarks(options, object : IContentManager.IContentListListener<List<BaseReaderPage>> {
            override fun deliverContent(content: List<BaseReaderPage>?) {
                // Results are passed on only while usable() is true, and a null list becomes an
                // empty one.
                if (usable()) obtainedPagesFromDB(content ?: emptyList())
            }

            override fun failed(ex: ContentException?) {
                // A failed lookup reaches the browser as an empty list, the same as having no
                // bookmarks.
                if (usable()) obtainedPagesFromDB(emptyList())
            }
        })
    }

    override fun onIndexClickedListener(view: View?, index: Int) {
        // An index past the end of mPages, or a null mPages, is ignored.
        val page = mPages?.getOrNull(index) ?: return
        val action = Action(Action.ActionName.OPEN_BOOKMARK, javaClass.simpleName)
        action.addParam(Action.ActionParam.PAGE_GUID, page.id)
        ReaderManagerInstance.getInstance().actionManager.notify(action)
    }
}
