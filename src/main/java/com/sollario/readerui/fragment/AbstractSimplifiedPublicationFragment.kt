/*
 * Base fragment for an edition archive screen: it inflates a fixed layout, finds a RecyclerView
 * inside a PSTitledContentRecycler, and sets it up as either a grid or a horizontal list, then
 * attaches an adapter configured with date formats. setupArguments copies three boolean resources
 * into NewsstandManager, and setupViews calls setupArchive, which stores the RecyclerView that
 * loadArchive later gives its adapter. So setupArchive has to run before loadArchive, or the
 * adapter has nowhere to go. Most steps catch Throwable and pass it to
 * NewsstandManager.reportError instead of throwing. Subclasses supply edition loading, date
 * handling and the date picker.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.NetworkUtils

abstract class AbstractSimplifiedPublicationFragment: UIBaseFragment<ReaderEdition, PublicationGroup>() {

    //---------------------------------------define your layout here !!!
    override fun getLayout(): Int {
        return R.layout.ps_fragment_simplifiedpublication
    }
    protected var mDateTimestamp: Long? = null
    protected var mArchiveContainer: RecyclerView? = null
    /**
     * Holds the RecyclerView layout manager chosen in setupArchive, either a GridLayoutManager or
     * a horizontal LinearLayoutManager.
     */
    protected var mLayoutAdapter: RecyclerView.LayoutManager? = null
    //region API
    abstract fun handleLoadEdition(edition: ReaderEdition?)
    abstract fun handleDatePicked(btn1: TextView?, timestamp: Long?)
    //endregion

    //region Setup
    protected open fun getGridSize(): Int {
        val dpi = DeviceUtils.getScreenDensityScale(context)
        val screenSize = DeviceUtils.getScreenSize(context)

        // The first screen size value divided by the density scale gives a size in dp; for example
        // 1200 divided by 2.0 is 600, which counts as a tablet.
        val isTablet = (screenSize[0] / dpi) >= 600
        // Three columns only when the device is not a phone and the dp size is at least 600; any
        // phone gets two, whatever its size.
        return if (DeviceUtils.isPhone(context) || !isTablet) 2 else 3
    }
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)

        // If the fragment is not attached, resources are null and the NewsstandManager flags keep
        // whatever values they already had.
        context?.resources?.let {
            NewsstandManager.useTopCropImages = it.getBoolean(R.bool.ps_newsstand_topCropImages)
            NewsstandManager.useFormatDateInLeadEdition = it.getBoolean( R.bool.ps_newsstand_useFormatDateInLeadEdition)
            NewsstandManager.useFormatDateInAdapters = it.getBoolean( R.bool.ps_newsstand_useFormatDateInAdapters)
        }
    }
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            // The grid choice comes from shouldUseGrid, while the item layout getters below read
            // useGridArchive().
            setupArchive(rootView, shouldUseGrid)
        } catch (ht: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { internalException = ht })
        }
    }
    protected open fun setupArchive(rootView: View?, isGrid: Boolean = useGridArchive()) {
        try {
            // The safe cast leaves mArchiveContainer null if the view is missing or of another
            // type, and later calls on it then do nothing.
            val recycler = rootView?.findViewById(R.id.ps_newsstand_archiveContainer) as? PSTitledContentRecycler
            mArchiveContainer = recycler?.mRecyclerView
            val gridSize = getGridSize()
            mLayoutAdapter = if(isGrid) {
                GridLayoutManager(context, gridSize)
            } else {
                // Horizontal and not reversed, so items scroll sideways in adapter order.
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            (mLayoutAdapter as? GridLayoutManager)?.spanSizeLookup = getSpanSize(gridSize)
            mArchiveContainer?.layoutManager = mLayoutAdapter
        } catch (ht: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { internalException = ht })
        }
    }
    protected open fun getSpanSize(gridSize:Int): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            // the first archive item takes the whole row
            override fun getSpanSize(position: Int): Int {
                // With gridSize 3, item 0 fills the whole first row and items 1 to 3 share the
                // next row.
                return if (position == 0) gridSize else 1
            }
        }
    }
    //endregion

    //region Adapters
    protected open fun getOutputDateFormat(): String? {
        // Returning null makes loadArchive fall back to the output date format from resources.
        return null
    }
    protected open fun loadArchive() {
        try {
            mArchiveAdapter = createAdapter()
            // The adapter gets two input date patterns and one output pattern, all read from the
            // application context's resources.
            mArchiveAdapter?.setDateFormats(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_input),
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputSecond),
                    getOutputDateFormat() ?: ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_output))
            // Setting the adapter is posted to the RecyclerView's queue, so it happens after the
            // current pass. If the container is null, the adapter is still created but never
            // attached.
            mArchiveContainer?.post {
                try {
                    mArchiveContainer?.adapter = mArchiveAdapter
                } catch (ht: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { internalException = ht })
                }
            }
        } catch (ht: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { internalException = ht })
        }
    }
    protected open fun getArchiveItemLayout(): Int {
        return if(useGridArchive()) R.layout.ps_item_grid_archive_noshadow else R.layout.ps_item_archive_noshadow
    }
    protected open fun getArchiveItemZeroLayout(): Int {
        // In list mode the first item uses the same layout as every other item.
        return if(useGridArchive()) R.layout.ps_item_grid_archivezero_noshadow else getArchiveItemLayout()
    }
    protected open fun getArchiveLoadingItemLayout(): Int {
        return if(useGridArchive()) R.layout.ps_item_grid_archive_loading_noshadow else R.layout.ps_item_archive_loading_noshadow
    }
    protected open fun getArchiveLoadingItemZeroLayout(): Int {
        return if(useGridArchive()) R.layout.ps_item_grid_archivezero_loading_noshadow else getArchiveLoadingItemLayout()
    }
    //endregion

    //region Status
    protected open fun showDownloadBlocked() {
        try {
            // The message depends on connectivity: when connected it says downloads are disabled,
            // otherwise that there is no connection. If mRootView is null, the cast throws and the
            // error is reported.
            val snackbar = Snackbar.make((mRootView as View), if(NetworkUtils.isConnected(context)) getString(R.string.error_download_disabled) else getString(R.string.error_download_notConnected), Snackbar.LENGTH_LONG)
            snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
            snackbar.show()
        } catch (ht: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { internalException = ht })
        }
    }
    protected open fun showContentUnavailable() {
        try {
            val snackbar = Snackbar.make((mRootView as View), getString(R.string.error_access_notConnected), Snackbar.LENGTH_LONG)
            snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
            snackbar.show()
        } catch (ht: Throwable){
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, ht))
        }
    }
    /**
     * Empty hook for subclasses to clear their own loading state.
     */
    protected open fun resetLoadingStatus() {
    }
    //endregion

    //region Picker
    abstract fun showDatePicker(btn1: TextView?, btn2: TextView?)
    //endregion

    protected open fun downloadsComplete() {
        try {
            // Hides the refresh indicator 1500 ms later instead of at once. If mSwipeRefreshLayout
            // is null, nothing is scheduled.
            mSwipeRefreshLayout?.postDelayed({
                try {
                    mSwipeRefreshLayout?.isRefreshing = false
                } catch (t: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { internalException = t })
                }
            }, 1500)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { internalException = t })
        }
    }


}
