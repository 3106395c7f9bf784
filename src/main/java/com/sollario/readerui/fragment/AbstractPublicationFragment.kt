/*
 * A base fragment for a publication screen. It picks its layout by whether the archive is a grid,
 * then finds the scroll container, the lead edition view and the archive recycler in the root
 * view, and attaches an adapter to the archive. setupViews runs the three lookups in a fixed
 * order. loadArchive relies on setupArchive having already stored mArchiveContainer; if it has
 * not, the adapter is built but never attached. Every method here catches Throwable and reports it
 * to NewsstandManager as a ContentException rather than rethrowing, so a failed step leaves its
 * field null instead of crashing the screen.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.NetworkUtils

abstract class AbstractPublicationFragment<EDITION_TYPE, PUBLICATION_TYPE> : UIBaseFragment<EDITION_TYPE, PUBLICATION_TYPE>() {

    protected open var mScrollContainer: ScrollView? = null
    protected open var mLeadEditionContainer: AbstractLeadEditionView<EDITION_TYPE>? = null
    protected open var mArchiveContainer: PSTitledContentRecycler? = null

    /**
     * Grid mode uses the simplified layout; list mode uses the base publication layout.
     */
    override fun getLayout(): Int =
        if (!useGridArchive()) R.layout.ps_fragment_basepublication else R.layout.ps_fragment_simplifiedpublication

    protected open val archiveItemLayout: Int
        get() = if (useGridArchive()) R.layout.ps_item_grid_archive_noshadow else R.layout.ps_item_archive_noshadow

    /**
     * In list mode this falls back to archiveItemLayout, so only grid mode has a separate layout
     * for item zero.
     */
    protected open val archiveItemZeroLayout: Int
        get() = if (useGridArchive()) R.layout.ps_item_grid_archivezero_noshadow else archiveItemLayout

    /**
     * In list mode this falls back to archiveLoadingItemLayout, the same as the regular loading
     * item.
     */
    protected open val archiveLoadingItemZeroLayout: Int
        get() = if (useGridArchive()) R.layout.ps_item_grid_archivezero_loading_noshadow else archiveLoadingItemLayout

    protected open val archiveLoadingItemLayout: Int
        get() = if (useGridArchive()) R.layout.ps_item_grid_archive_loading_noshadow else R.layout.ps_item_archive_loading_noshadow

    /**
     * Passed unchanged to setupLayoutManager; subclasses override it to supply a column count.
     */
    protected open val columnCount: Int?
        get() = null

    abstract fun loadLeadEdition()
    abstract fun showDatePicker(btn1: TextView?, btn2: TextView?)
    abstract fun handleDatePicked(btn1: TextView?, timestamp: Long?)
    abstract fun handleLoadEdition(edition: EDITION_TYPE?)

    protected open fun resetLoadingStatus() {
        //Override this if needed
    }

    /**
     * The layout manager follows isGrid, but the decoration check below reads useGridArchive()
     * again. If a caller passes an isGrid that differs from it, the manager and the decoration
     * follow different settings.
     */
    protected open fun setupArchive(rootView: View?, isGrid: Boolean = useGridArchive()) {
        try {
            mArchiveContainer = rootView?.findViewById(R.id.ps_newsstand_archiveContainer)
            mArchiveContainer?.setupLayoutManager(requireContext(), isGrid, columnCount)

            // A null recycler inside the container skips the decoration silently.
            if(useGridArchive()){
                mArchiveContainer?.mRecyclerView?.let { addItemDecorationToArchive(it) }
            }
        }catch (e: Throwable){
            // The error is reported and not rethrown, so the caller continues with whatever fields
            // were set before the failure.
            val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /***
     ** Override this to add you own recycler view item decoration to newsstand archive
     ***/
    protected open fun addItemDecorationToArchive(recyclerView: RecyclerView){

        try {
            // Any decoration already on the recycler, of any kind, blocks this one. Calling this
            // again on the same RecyclerView therefore never stacks a second offset.
            if(recyclerView.itemDecorationCount == 0) {

                // padding_large is resolved to pixels and used for both offsets. If the context or
                // resources are null, itemDecoration stays null and nothing is added.
                val itemDecoration = recyclerView.context?.resources?.getDimensionPixelSize(R.dimen.padding_large)?.let {
                    ItemOffsetDecoration(
                        it,
                        it,
                        true,
                        true
                    )
                }
                itemDecoration?.let { recyclerView.addItemDecoration(it) }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            contentException.setInternalException(t)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * The scroll container and lead edition are looked up before the archive. If one lookup
     * throws, the catch below skips every step after it.
     */
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            setupScrollContainer(rootView)
            setupLeadEdition(rootView)
            // shouldUseGrid is passed explicitly here instead of the default useGridArchive().
            setupArchive(rootView, shouldUseGrid)
        }catch (e: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }


    /**
     * These three flags are global state on NewsstandManager, so whichever fragment ran this last
     * decides them for all readers. When the fragment has no context, the step is skipped and the
     * previous values stay.
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        context?.resources?.let {
            NewsstandManager.useTopCropImages = it.getBoolean(R.bool.ps_newsstand_topCropImages)
            NewsstandManager.useFormatDateInLeadEdition = it.getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
            NewsstandManager.useFormatDateInAdapters = it.getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)
        }
    }

    /**
     * The lead edition view is released before the base class tears down.
     */
    override fun onDestroy() {
        mLeadEditionContainer?.onDestroy()
        super.onDestroy()
    }

    /**
     * The refresh spinner is stopped 1500 ms later on the view's queue, not at once. The scroll
     * container is shown on the next post, only if it is not already visible.
     */
    protected open fun downloadsComplete() {
        try{
            mSwipeRefreshLayout?.postDelayed({
                try {
                    mSwipeRefreshLayout?.isRefreshing = false
                }catch (e: Throwable){
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            }, 1500)

            if (mScrollContainer?.visibility != View.VISIBLE) {
                mScrollContainer?.post {
                    try{
                        mScrollContainer?.visibility = View.VISIBLE
                    }catch (e: Throwable){
                        val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
                        contentException.setInternalException(e)
                        NewsstandManager.reportError(contentException)
                    }
                }
            }


        }catch (e: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun showDownloadBlocked() {
        try{
            // The message is chosen by connectivity: with no network the user sees the
            // not-connected text; with a network, the download-disabled text.
            val snackbar = Snackbar.make(mRootView, if(!NetworkUtils.isConnected(context)) getString(R.string.error_download_notConnected) else getString(R.string.error_download_disabled), Snackbar.LENGTH_LONG)
            // The OK action only dismisses the bar; the bar also disappears on its own after
            // LENGTH_LONG.
            snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
            snackbar.show()
        }catch (e: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun showContentUnavailable() {
        try{
            val snackbar = Snackbar.make(mRootView, getString(R.string.error_access_notConnected), Snackbar.LENGTH_LONG)
            snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
            snackbar.show()
        }catch (e: Throwable){
            // Passes the cause through the constructor instead of calling setInternalException.
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, e))
        }
    }


    /**
     * Each call builds a new adapter and replaces the previous one in mArchiveAdapter.
     */
    protected open fun loadArchive() {
        try{
            mArchiveAdapter = createAdapter()

            //Instantiate custom date format
            mArchiveAdapter?.setDateFormats(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_input), ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputSecond), ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_output))

            //Add adapter
            mArchiveContainer?.setAdapter(mArchiveAdapter)

        }catch (e: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * With a null root, or no matching id, mLeadEditionContainer becomes null, and onDestroy then
     * skips it.
     */
    protected open fun setupLeadEdition(rooView: View?) {
        try {
            mLeadEditionContainer = rooView?.findViewById(R.id.ps_newsstand_leadEditionContainer)
        }catch (e: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    /**
     * With a null root, mScrollContainer stays null, and downloadsComplete then has nothing to
     * make visible.
     */
    protected open fun setupScrollContainer(rootView: View?) {
        try {
           mScrollContainer = rootView?.findViewById(R.id.ps_newsstand_scrollContainer)
        }catch (e: Throwable){
            val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

}
