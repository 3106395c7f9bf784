/*
 * Shows a list of editions as cards in a carousel, with each edition's pullouts as sub-cards, and
 * turns card taps into reader actions. The host may set style, headline and title flags, the
 * pullout section and mContentLoader before the views exist. setupViews applies the background and
 * runs mContentLoader. Once mPages is present, fetchContents or obtainedPagesFromDB leads to
 * loadContent, which builds the cards, marks previously opened entries from the "previouslyOpened"
 * preferences, and shows the list. Taps send an OPEN_CUSTOM_VIEW "SelectEdition" action, and
 * onDestroy sends "ToggleEditionsVisibility" with the last visibility.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.fragment.pagebrowser.PageBrowserFragment
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.sollario.timessdk.ui.widget.carousel.TemplateEditionCarouselView
import java.util.regex.Pattern

/**
 * A page browser over IBrowsable items that has no section tabs and no page-change handling; all
 * content comes from the inherited mPages.
 */
open class EditionsBrowserFragment : PageBrowserFragment<IBrowsable>() {
    protected open var mStyle: StyleSettings? = null
    protected open var mContentView: ViewGroup? = null
    protected open var mLoadingSpinner : View?=null
    /**
     * Applied to the carousel in loadContent and pushed to it right away by
     * setApplyHeadlineResize.
     */
    protected open var applyHeadlineResizing = false
    protected open var showPageTitle = true
    protected open var editionBrowserClickHandler: EditionBrowserClickHandler? = null
    /**
     * Filled from the "arg_parent_page" argument and handed to a TemplateEditionCarouselView in
     * loadContent.
     */
    open var mPulloutSection: String? = null
    /**
     * Runs at the end of setupViews, after the content view, background and spinner are in place.
     */
    var mContentLoader : Runnable?=null

    override fun getLayout(): Int {
        return R.layout.fragment_browser_editions
    }

    /**
     * The editions list has no tabs, so no page is ever matched to one.
     */
    override fun findTabForPage(iPage: IBrowsable?): TabLayout.Tab? {
        return null
    }

    override fun setupViews(rootView: View?) {
        // Set before the parent setup runs; onDestroy later sends this value as the VISIBILITY
        // parameter.
        mVisibility = View.GONE
        super.setupViews(rootView)
        try {
            mContentView = rootView?.findViewById<ViewGroup>(R.id.pageBrowser_content)
            // An empty or missing style color becomes Int.MAX_VALUE. A malformed color string
            // makes parseColor throw, which skips the spinner lookup and mContentLoader, and the
            // error is reported below.
            val color = mStyle?.backgroundColor?.let { s -> if (s.isNotEmpty()) Color.parseColor(s) else null }?: Int.MAX_VALUE
            mLoadingSpinner = rootView?.findViewById<View>(R.id.fragment_editions_loadingSpinner)
            ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(mContentView, "reader_pagebrowser_bg", color)
            mContentLoader?.run()
        } catch (exp: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, exp))
        }
    }

    /**
     * Uses the pages already held instead of loading them again; obtainedPagesFromDB ignores its
     * argument.
     */
    override fun fetchContents() {
        obtainedPagesFromDB(mPages)
    }

    override fun onSectionTabSelected(tab: TabLayout.Tab?) {
        //Nothing to do
    }

    override fun onIndexClickedListener(
        view: View?,
        index: Int
    ) {
        try {
            val items =
                mImageCarouselView?.items ?: return
            if (items.isEmpty()) return

            // A non-negative index picks the carousel item directly. Index -1 falls back to the
            // PageBrowserPage stored in the view's tag_itemConfig tag, and anything else there
            // ends the handler.
            val config: PageBrowserPage? = if (index > -1) {
                items[index]
            } else {
                val tag =
                    view?.getTag(com.sollario.reader_sdk.R.id.tag_itemConfig)
                tag as? PageBrowserPage
            }

            val page = config ?: return

            // Pullout cards carry the pullout's editionGuid as id and its sectionid as meta. The
            // edition is the first mPages entry with that id, and the pullout is its first pullout
            // with a matching sectionid. Either can be null and is still sent.
            val selectedEdition =
                mPages.firstOrNull { it.id == page.id }
            val pullout = (selectedEdition as? TemplateEdition)?.templatePullouts?.firstOrNull { pullout ->
                pullout?.sectionid == page.meta
            }

            // The edition goes under CUSTOM_ACTION_NAME and the pullout under PULLOUT, on top of
            // the manager's default parameters.
            ReaderManagerInstance.getInstance().actionManager.also { actionManager ->
                val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, javaClass.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                action.addParam(Action.ActionParam.CUSTOM_VIEW, "SelectEdition")
                action.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, selectedEdition)
                action.addParam(Action.ActionParam.PULLOUT, pullout)
                actionManager.notify(action)
            }

        } catch (exp: Throwable) {
            // Best-effort error reporting
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, exp))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops observing actions before announcing the visibility toggle. A null
            // mPageCollection throws on the next lines and is reported.
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
            ReaderManagerInstance.getInstance().actionManager.also {
                val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, this@EditionsBrowserFragment.javaClass.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                action.addParam(Action.ActionParam.VISIBILITY, mVisibility)
                action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.editionGuid)
                action.addParam(Action.ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
                ReaderManagerInstance.getInstance().actionManager.notify(action)
            }
        } catch (exp: Exception) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName)
            contentException.setInternalException(exp)
            ReaderManager.reportError(contentException)
        }
    }

    override fun handlePageChanged(
        position: Int,
        nearestPage: IBrowsable?
    ) {
    }

    /**
     * Groups the pages that have a key in the "previouslyOpened" preferences and keys each group
     * by the position of its first page. Example: pages "A" (stored true) at 0 and "A{|}B" (stored
     * false) at 3 both group under "A", giving {0: [A, A{|}B]}. A stored value that is not a
     * boolean makes getBoolean throw, which is reported, and the method returns null.
     */
    protected open fun getPreviouslyOpened(): SparseArray<ArrayList<IBrowsable?>?>? {
        try {
            val pages =
                mPages ?: return null

            val sharedPreferences = context?.getSharedPreferences(
                "previouslyOpened",
                Context.MODE_PRIVATE
            ) ?: return null
            val idPagesMap: MutableMap<String?, ArrayList<IBrowsable?>?> =
                LinkedHashMap()
            val indexes = ArrayList<Int>()
            val previouslyOpenedPages = SparseArray<ArrayList<IBrowsable?>?>()
            for (i in pages.indices) {
                val page = pages[i]
                if (sharedPreferences.contains(page!!.getId())) {
                    // Entries stored as false are keyed by a composite id; group them under its first part
                    val openedId = if (sharedPreferences.getBoolean(page.getId(), true)) {
                        page.getId()
                    } else {
                        // Splits on the literal text "{|}"; Pattern.quote keeps the braces and bar
                        // from acting as regex syntax.
                        page.getId().split(Pattern.quote("{|}").toRegex())[0]
                    }

                    var openedPages = idPagesMap[openedId]
                    if (openedPages == null) {
                        openedPages = ArrayList<IBrowsable?>()
                        // An index is recorded only when a group is first created, so indexes line
                        // up one-to-one with the map's insertion order.
                        indexes.add(i)
                    }
                    openedPages.add(page)
                    idPagesMap[openedId] = openedPages
                }
            }
            // The n-th group, in first-seen order (LinkedHashMap), is stored under the first
            // index of that group's own pages.
            var count = 0
            for (entry in idPagesMap.entries) {
                previouslyOpenedPages.put(indexes[count++], entry.value)
            }
            return previouslyOpenedPages
        } catch (exp: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, exp))
        }
        return null
    }

    /**
     * Builds one card per page and one sub-card per non-null pullout, then fills the carousel,
     * scrolls to mStartPage and moves accessibility focus there. It returns quietly while mPages
     * or the carousel is null.
     */
    override fun loadContent() {
        try {
            val pages =
                mPages ?: return
            val listView =
                mImageCarouselView ?: return
            // Posted so the spinner is hidden on the view's own message queue.
            if (mLoadingSpinner != null) mLoadingSpinner!!.post{mLoadingSpinner?.visibility = View.GONE}
            listView.setUsePageDisplayName(true)
            (listView as? TemplateCarouselView)?.setStyle(mStyle)
            (listView as? TemplateCarouselView)?.setApplyHeadlineResize(applyHeadlineResizing)
            (listView as? TemplateCarouselView)?.setShowPageTitles(showPageTitle)
            val size = pages.size
            val pageCards = ArrayList<PageBrowserPage?>(size)
            // mSections is emptied or created on every load, so a reload starts with no sections.
            if (mSections != null) {
                mSections.clear()
            } else {
                mSections = ArrayList()
            }
            val previouslyOpened = getPreviouslyOpened()
            val sharedPreferences = context?.getSharedPreferences(
                "previouslyOpened",
                Context.MODE_PRIVATE
            )
            for (i in 0 until size) {
                val p = pages[i]
                val config = PageBrowserPage()
                config.id = p!!.getId()
                config.date = SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(p.getDate())
                config.name = p.getName()
                config.displayName = p.getName()
                config.url = p.getImage()
                config.isEncrypted = p.isEncrypted

                // Edition cards are numbered by their position in mPages.
                config.number = i
                pageCards.add(config)
                if (p is TemplateEdition) {
                    val pullouts = p.templatePullouts
                    if (pullouts != null) {
                        val pulloutSize = pullouts.size
                        if (pulloutSize > 0) {
                            val pagesList = ArrayList<PageBrowserPage?>()
                            config.subPages = pagesList
                            for (j in 0 until pulloutSize) {
                                val pullout = pullouts[j] ?: continue
                                val pageConfig = PageBrowserPage()
                                pageConfig.id = pullout.editionGuid
                                pageConfig.meta = pullout.sectionid
                                pageConfig.date = pullout.name
                                pageConfig.name = pullout.name
                                pageConfig.displayName = pullout.name
                                pageConfig.url = pullout.thumbnail
                                pageConfig.isEncrypted = pullout.isEncrypted

                                // Pullout numbers follow the edition's position. Edition i=2 with
                                // pullouts j=0 and 1 gives 3 and 4, and a null pullout still uses
                                // up its j.
                                pageConfig.number = i + j + 1
                                pagesList.add(pageConfig)
                                // A pullout counts as opened when its separator-joined guid and
                                // name is a stored key. It joins the group at index i only if
                                // edition i started a group; otherwise nothing is added.
                                if (sharedPreferences != null && sharedPreferences.contains(
                                        PSUtils.insertSeparator(
                                            pullout.editionGuid,
                                            pullout.name
                                        )
                                    )
                                ) {
                                    val openedPullouts = previouslyOpened?.get(i)
                                    openedPullouts?.add(pullout)
                                }
                            }
                            pagesList.trimToSize()
                        }
                    }
                }
            }
            // Sets the current page, then the items; only the edition carousel type also receives
            // the opened groups and the pullout section.
            listView.setCurrentPage(mStartPage)
            listView.setItems(pageCards)
            when (listView) {
                is TemplateEditionCarouselView -> {
                    listView.setPreviouslyOpened(previouslyOpened)
                    listView.setPulloutSection(mPulloutSection)
                }

            }
            mRootView.visibility = View.VISIBLE
            // No scroll is done for start page 0 or below.
            if (mStartPage > 0) {
                listView.scrollToSelectedChild(mStartPage, false)
            }

            // Ensure TalkBack / accessibility focus lands on the initial page
            listView.postDelayed({
                // Runs one second after loading. getChildAt looks up the carousel's laid-out child
                // at that position, and a null child is skipped.
                val child = listView.getChildAt(mStartPage)
                if (child != null) {
                    child.requestFocus()

                    // Force a11y focus
                    child.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)

                    // Announce the focus change to include semantic content descriptions
                    child.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                }
            }, 1000)
        } catch (exp: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, exp))
        }
    }

    override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)
        if (arguments != null) {
            try {
                // The values are cast directly. A wrong type throws, is reported, and skips any
                // later key, so a bad "arg_pagenum" also leaves mPulloutSection unset.
                if (arguments.containsKey("arg_pagenum")) {
                    mStartPage = arguments.get("arg_pagenum") as Int
                }
                if (arguments.containsKey("arg_parent_page")) {
                    mPulloutSection = arguments.get("arg_parent_page") as String
                }
            } catch (exp: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, exp))
            }
        }
    }

    /**
     * Stores the flag for the next loadContent and applies it now if the carousel exists and is a
     * TemplateCarouselView.
     */
    fun setApplyHeadlineResize(applyHeadlineResizing: Boolean) {
        this.applyHeadlineResizing = applyHeadlineResizing
        (mImageCarouselView as? TemplateCarouselView)?.setApplyHeadlineResize(this.applyHeadlineResizing)
    }

    fun setShowPageTitles(showPageTitle: Boolean) {
        this.showPageTitle = showPageTitle
        (mImageCarouselView as? TemplateCarouselView)?.setShowPageTitles(showPageTitle)
    }

    fun setClickHandler(handler: EditionBrowserClickHandler?) {
        this.editionBrowserClickHandler = handler
    }

    /**
     * Same pattern as the other setters: the style is kept for loadContent and pushed to the
     * current carousel if there is one.
     */
    fun setStyle(style: StyleSettings?) {
        this.mStyle = style
        (mImageCarouselView as? TemplateCarouselView)?.setStyle(style)
    }

    /**
     * Loads only once mPages is set; the content passed in is not read.
     */
    override fun obtainedPagesFromDB(content: MutableList<out IBrowsable>?) {
        if (mPages != null) {
            loadContent()
        }
    }

    interface EditionBrowserClickHandler {
        /**
         * Gets the chosen edition and, for a pullout card, its pullout; pullout defaults to null.
         */
        fun clickedEdition(edition: IBrowsable?, pullout: TemplatePullout? = null)
    }
}
