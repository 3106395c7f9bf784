/*
 * Runs the search screen of the reader UI: it binds the query box, result grid, spinner and
 * no-results panel, then turns a typed query into a content-manager search for one edition.
 * doSearch fetches and caches the edition the first time, then asks for results; the answer comes
 * back through mSearchListener into loadSearchResults, which picks between the grid and the
 * no-results panel. Every visibility change is posted to the view's own queue, so SDK callbacks
 * may call these helpers from any thread. Tapping a result jumps to its page or opens the reader,
 * and a bookmark-added action observed from creation until onDestroy redraws the matching row.
 */
package com.sollario.readerui.fragment

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.reader_sdk.component.sharing.ISharingManager
import com.sollario.reader_sdk.component.sharing.PSSharingManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.reader.IReader
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SearchAdapter
import com.sollario.readerui.component.sharing.NewsstandSharingManager

/**
 * Open fragment whose members are protected open, so a subclass can swap the layout manager, span
 * count or any show/hide step while keeping the search flow.
 */
open class SearchFragment : BaseFragment() {

    companion object {
        /**
         * Used as the tag on every ContentException this fragment builds itself before passing it
         * to reportError.
         */
        val TAG = "SearchFragment"
    }

    /**
     * Cached edition; while null, doSearch first loads it by mEditionGuid. No code here sets it
     * back to null, so after one successful load later searches go straight to the content
     * manager.
     */
    protected open var mEdition: PageCollection? = null
    protected open var mLoadingSpinner: ProgressBar? = null
    protected open var mNoResultsContainer: ViewGroup? = null
    protected open var mQueryText: EditText? = null
    /**
     * Created in setupComponents, and only when the result list view was found by setupViews.
     */
    protected open var mSearchAdapter: SearchAdapter? = null
    protected open var mSearchCloseIcon: View? = null
    protected open var mSearchIcon: View? = null
    /**
     * Built in setupComponents together with the adapter and handed to every getSearchResults call
     * made by doSearch.
     */
    protected open var mSearchListener: IContentManager.IContentListListener<List<SearchResult>>? = null
    protected open var mSearchResults: RecyclerView? = null
    /**
     * Edition id used twice: to load the edition and to scope the search request.
     */
    open var mEditionGuid: String? = null
    protected open var mActionListener: IActionListener? = null
    protected open var mLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Read only when createLayoutManager runs in setupComponents, so a subclass must set it before
     * then for it to take effect.
     */
    protected open var mSpanCount: Int = 2

    /**
     * Grid with mSpanCount columns; with the default 2, six results fill three rows.
     */
    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(activity, mSpanCount)
    }



    /**
     * Registers the action observer; onDestroy removes it through the same mActionListener
     * reference, so the field must not be replaced in between.
     */
    override fun doPostOnCreate(memInit: Boolean) {
        super.doPostOnCreate(memInit)
        try {
            // Refresh the matching result row when a bookmark is added for one of its pages
            mActionListener = IActionListener { action ->
                try {
                    if (action != null) {
                        when (action.name) {
                            Action.ActionName.BOOKMARK_ADDED -> {
                                // Only BOOKMARK_ADDED actions whose params carry a String page
                                // guid are handled; every other action falls through with no
                                // effect.
                                if (action.params != null && action.params!!.containsKey(Action.ActionParam.PAGE_GUID)) {
                                    val pageGuid: Any? = action.params?.get(Action.ActionParam.PAGE_GUID)
                                    if (pageGuid is String) {
                                        // Finds the first adapter row whose id equals the guid.
                                        // For ids [a, b, c] and guid "b" the index is 1 and that
                                        // row is redrawn; for guid "z", or with no adapter or
                                        // items, the index is -1 and nothing changes.
                                        val index: Int = mSearchAdapter?.items?.indexOfFirst {
                                            it?.id.contentEquals(pageGuid)
                                        } ?: -1
                                        if (index != -1) {
                                            mSearchAdapter?.notifyItemChanged(index)
                                        }
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                } catch (e: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
                }
                false
            }
            // Observation starts here, not in setupComponents, so bookmark updates arrive only
            // after this post-create step has run.
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(mActionListener)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }

    /**
     * Two-stage search: with no cached edition it loads the edition, then calls itself again, and
     * the second pass goes straight to the search because mEdition is now set. A null or empty
     * query does nothing, and the spinner is not shown.
     */
    protected open fun doSearch() {
        try {
            val value = mQueryText?.text?.toString()
            if (!TextUtils.isEmpty(value)) {
                // Hides the soft keyboard so the result grid is not covered once it appears.
                val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(mQueryText?.windowToken, 0)
                // Resets the screen before the request. All three calls post runnables, which then
                // run in this order: no-results hidden, old results cleared, spinner shown.
                hideNoResults()
                hideResults()
                showLoadingSpinner()
                if (mEdition == null) {
                    ReaderManagerInstance.getInstance()?.contentManager?.getEdition(mEditionGuid, object : IContentManager.IContentListener<PageCollection> {
                        override fun deliverContent(edition: PageCollection?) {
                            try {
                                if (edition != null) {
                                    // mEdition is set only for a non-null edition. With a null
                                    // edition the search ends in the no-results state.
                                    mEdition = edition
                                    // The publication id goes to the adapter before any results
                                    // reach it.
                                    mSearchAdapter?.mPublicationGuid = edition.publicationId
                                    // The query text is read again on this pass, so text edited
                                    // while the edition was loading is what gets searched.
                                    doSearch()
                                } else {
                                    hideLoadingSpinner()
                                    showNoResults()
                                }
                            } catch (e2: Throwable) {
                                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                            }
                        }

                        // A failed edition load ends in the no-results state. mEdition stays null,
                        // so the next search tries the load again.
                        override fun failed(e2: ContentException?) {
                            NewsstandManager.reportError(e2)
                            hideLoadingSpinner()
                            showNoResults()
                        }
                    } )
                } else {
                    // Results or failure arrive in mSearchListener, which hides the spinner and
                    // either fills the grid or shows the no-results panel.
                    ReaderManagerInstance.getInstance().contentManager.getSearchResults(value, mEditionGuid, false, mSearchListener)
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_search
    }

    /**
     * Like the other show/hide helpers, it does nothing when its view was not bound, and it
     * changes visibility only when the posted runnable runs.
     */
    protected open fun hideLoadingSpinner() {
        try {
            mLoadingSpinner?.post(Runnable {
                try {
                    mLoadingSpinner?.visibility = View.GONE
                } catch (e2: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                }
            } )
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }

    protected open fun hideNoResults() {
        try {
            mNoResultsContainer?.post(Runnable {
                try {
                    mNoResultsContainer?.visibility = View.GONE
                } catch (e2: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                }
            } )
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }

    /**
     * The items are cleared at once, but the adapter is notified inside the posted runnable, so
     * the grid learns of the empty list on the UI thread together with being hidden.
     */
    protected open fun hideResults() {
        try {
            mSearchAdapter?.setItems(null)
            mSearchResults?.post(Runnable {
                try {
                    mSearchAdapter?.notifyDataSetChanged()
                    mSearchResults?.visibility = View.GONE
                } catch (e2: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                }
            } )
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }

    /**
     * Shows the grid for a non-empty list. A null or empty list clears the grid and shows the
     * no-results panel instead. For example, three results show three tiles, while an empty list
     * shows only the panel.
     */
    protected open fun loadSearchResults(e: List<SearchResult>?) {
        try {
            if (e != null && !e.isEmpty()) {
                hideNoResults()
                showResults()
                if (mSearchAdapter != null) {
                    mSearchAdapter!!.setItems(e)
                }
                // Only the change notice goes through mUIHandler; the item list itself is replaced
                // on the calling thread first.
                mUIHandler?.post(Runnable {
                    try {
                        mSearchAdapter?.notifyDataSetChanged()
                    } catch (e3: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e3) })
                    }
                } )
                // Returning here keeps the fall-through to the no-results branch below from
                // running for a filled list.
                return
            }
            hideResults()
            showNoResults()
        } catch (e2: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
        }
    }

    override fun onDestroy() {
        try {
            // Removed before super.onDestroy, so no bookmark action reaches this fragment once it
            // is torn down.
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(mActionListener)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
        super.onDestroy()
    }

    /**
     * Wires listeners only for views that setupViews found. A missing result list means no
     * adapter, no layout manager and no mSearchListener.
     */
    override fun setupComponents() {
        super.setupComponents()
        try {
            if (mSearchResults != null) {
                // First handler: a result tap. Its position comes from the view tag, and a missing
                // tag yields -1, so the tap is ignored.
                mSearchAdapter = SearchAdapter(View.OnClickListener { v ->
                    try {
                        val position = v.getTag(R.id.tag_metaPosition) as Int? ?: -1
                        if (position != -1) {
                            val content = mSearchAdapter?.items?.get(position) as SearchResult
                            // With a reader already open it jumps to the result's page and
                            // finishes this activity. Otherwise it opens a reader at that page and
                            // finishes only once loading succeeds, so a failed load leaves the
                            // search screen in place.
                            val reader: IReader<*>? = ReaderManagerInstance.getInstance().reader
                            if (reader != null) {
                                reader.goToPage(content.pageNum)
                                activity?.finish()
                            } else {
                                val contentOptions = ContentOptions()
                                contentOptions.pageNum = content.pageNum
                                ReaderManagerInstance.getInstance().loadReader(activity, content.id, contentOptions, object : ReaderLoadListener {
                                    override fun loaded() {
                                        activity?.finish()
                                    }

                                    override fun failed(e: ContentException?) {
                                        NewsstandManager.reportError(e)
                                    }
                                })
                            }
                        }
                    } catch (e2: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                    }
                }, View.OnClickListener {

                    },
                        {
                            // Share handler: it acts only on SearchResult items and only while the
                            // fragment still has an activity.
                            try {
                                if (it is SearchResult) {
                                    // The activity is captured before the asynchronous edition
                                    // load so the share uses the activity present at tap time.
                                    val currentActivity = activity
                                    if (currentActivity != null) {
                                        ReaderManagerInstance.getInstance()?.contentManager?.getEdition(it.id, object : IContentManager.IContentListener<PageCollection> {
                                            override fun deliverContent(content: PageCollection?) {
                                                try {
                                                    // Sharing needs a ReaderEdition for its publication
                                                    // name, edition guid and display name. It goes out
                                                    // only when the SDK's sharing manager is a
                                                    // NewsstandSharingManager.
                                                    if (content is ReaderEdition) {
                                                        val readerSharingManager: ISharingManager? = ReaderManagerInstance.getInstance().sharingManager
                                                        if (readerSharingManager is NewsstandSharingManager) {
                                                            readerSharingManager.sharePage(currentActivity, it, content.publicationName, content.editionGuid, content.displayName)
                                                        } else if (readerSharingManager is PSSharingManager) {
                                                        }
                                                    }
                                                } catch (e2: Throwable) {
                                                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                                                }
                                            }

                                            override fun failed(e: ContentException?) {
                                                ReaderManager.reportError(e)
                                            }
                                        }
                                        )
                                    }
                                }
                            } catch (e: Throwable) {
                                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
                            }
                        }
                )
                // On success it hides the spinner and passes the list on. On failure it reports
                // the error, then clears the grid and shows the no-results panel.
                mSearchListener = object : IContentManager.IContentListListener<List<SearchResult>> {
                    override fun deliverContent(results: List<SearchResult>?) {
                        try {
                            hideLoadingSpinner()
                            loadSearchResults(results)
                        } catch (e2: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                        }
                    }

                    override fun failed(e: ContentException?) {
                        NewsstandManager.reportError(e)
                        try {
                            hideLoadingSpinner()
                            hideResults()
                            showNoResults()
                        } catch (e2: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                        }
                    }
                }
                // Text prepended by the adapter to each result's title.
                mSearchAdapter?.mTitlePrefix = getString(R.string.ps_prefixes_search_page)
                mLayoutManager = createLayoutManager()
                // The layout manager is attached before the adapter, so the grid can measure as
                // soon as it has data.
                mSearchResults?.layoutManager = mLayoutManager
                mSearchResults?.adapter = mSearchAdapter
            }
            if (mSearchIcon != null) {
                mSearchIcon?.setOnClickListener({ v ->
                    try {
                        // Runs the same path as the keyboard action, including the empty-query
                        // check.
                        doSearch()
                    } catch (e2: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                    }
                })
            }
            if (mSearchCloseIcon != null) {
                mSearchCloseIcon?.setOnClickListener({ v ->
                    try {
                        // Only clears the query box; any results already shown stay on screen.
                        mQueryText?.setText("")
                    } catch (e2: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                    }
                })
            }
            if (mQueryText != null) {
                // Here actionId 0 is EditorInfo.IME_NULL, the value sent for a hardware Enter key,
                // and event action 0 is KeyEvent.ACTION_DOWN. One press therefore searches once,
                // on key down rather than key up. Returning false leaves the default editor
                // handling in place.
                mQueryText?.setOnEditorActionListener({ v: TextView?, actionId: Int, event: KeyEvent? ->
                    if (actionId == 0) {
                        try {
                            if (event?.action == 0) {
                                doSearch()
                            }
                        } catch (e2: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                        }
                    }
                    false
                })
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }

    /**
     * Binds the views in a fixed order. The two casts throw if their view is missing, and the
     * catch then leaves that field and every later field null, while fields bound earlier keep
     * their values.
     */
    override fun setupViews(view: View?) {
        super.setupViews(view)
        if (view != null) {
            try {
                mSearchIcon = view.findViewById(R.id.ps_search_icon)
                mSearchCloseIcon = view.findViewById(R.id.ps_search_closeIcon)
                mQueryText = view.findViewById(R.id.ps_search_queryText) as EditText
                mSearchResults = view.findViewById(R.id.ps_search_results)
                mLoadingSpinner = view.findViewById(R.id.ps_search_loadingSpinner) as ProgressBar
                mNoResultsContainer = view.findViewById(R.id.ps_search_noResultsContainer)
            } catch (e: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
            }
        }
    }

    /**
     * Shown at the start of each search and hidden again by every callback path, whether success,
     * failure or an empty edition.
     */
    protected open fun showLoadingSpinner() {
        try {
            mLoadingSpinner?.post(Runnable {
                try {
                    mLoadingSpinner?.visibility = View.VISIBLE
                } catch (e2: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                }
            } )
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }

    /**
     * Shown for an empty result list, a failed search, a failed edition load or a null edition.
     */
    protected open fun showNoResults() {
        try {
            mNoResultsContainer?.post(Runnable {
                try {
                    mNoResultsContainer?.visibility = View.VISIBLE
                } catch (e2: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                }
            } )
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }

    /**
     * Only makes the grid visible; the items themselves are set by loadSearchResults.
     */
    protected open fun showResults() {
        try {
            mSearchResults?.post(Runnable {
                try {
                    mSearchResults?.visibility = View.VISIBLE
                } catch (e2: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e2) })
                }
            } )
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(e) })
        }
    }
}
