package com.evrerel.flagship.features.articles.liveblog.recycler

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogEntryModel
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogDiffCallback
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R

import kotlin.math.min

class LiveBlogContentRecyclerAdapter(
    private val items: MutableList<LiveBlogEntryModel>,
    val helper: RecyclerAdapterHelper, // Helper passed on to the view holders
    val liveBlogContentRecycler: RecyclerView, // LiveBlog content recycler reference
    private val updatePaginationButtonsAndText: () -> Unit // Callback for updating pagination UI elements
) : RecyclerView.Adapter<LiveBlogContentViewHolder>() {


    // Backing variables for pagination
    private var currentPage = 1
    /**
     * Stays -1 until the first updateItems computes it from the entry count.
     */
    private var totalPages = -1
    private val PAGE_SIZE = 5

    // Track visible ViewHolders for timestamp updates
    private val visibleHolders = mutableListOf<LiveBlogContentViewHolder>()

    // Current page’s display list
    private val currentPageItems = mutableListOf<LiveBlogEntryModel>()

    // Previous items, used to detect removed entries
    private var oldItems = mutableListOf<LiveBlogEntryModel>()

    /** Returns total LiveBlog items count */
    fun getLiveBlogItemsCount(): Int {
        return items.size
    }

    /** Loads and slices the current page based on [currentPage] and [PAGE_SIZE] */
    private fun loadPage() {
        // Exceptions are logged and swallowed, leaving currentPageItems with whatever it held at
        // that point.
        try {
            // If exactly one page's worth of entries was removed, go back to the previous page
            if (oldItems.size - items.size == PAGE_SIZE) {
                if (currentPage > 1) currentPage -= 1
            }
            // Clear current page data
            if (items.isEmpty()) {
                currentPageItems.clear()
                currentPage = 1
                return
            }

            // Clamping avoids a subList exception when the page is past the end; e.g. page 4 with
            // 12 entries starts at 15, clamped to 12, giving an empty slice.
            val startIndex = min((currentPage - 1) * PAGE_SIZE, items.size)
            val endIndex = min(startIndex + PAGE_SIZE, items.size)
            val pageItems = items.subList(startIndex, endIndex)

            // The recursion ends because a non-empty list has totalPages of at least 1, and the
            // last page always holds entries.
            if (pageItems.isEmpty() && totalPages >= 1) {
                // If no items exist on the current page
                // (e.g., after deleting from the oldest page),
                // automatically navigate and load the last available page
                currentPage = totalPages
                loadPage()
                return
            }

            currentPageItems.clear()
            currentPageItems.addAll(pageItems)
        } catch (e: Exception) {
            Log.e("loadPageLiveBlogException", e.stackTraceToString())
        }
    }

    /** Returns current and total page */
    fun getPageInfo(): Pair<Int, Int> {
        // An empty list reports page 1 of 1 instead of the stored total of 0.
        return if (items.isEmpty()) Pair(1, 1) else Pair(currentPage, totalPages)
    }


    /** Navigates to the first page */
    fun navigateToFirstPage() {
        if (currentPage > 1) {
            // The copy is needed because updatePageWithDiffUtil clears currentPageItems before
            // dispatching the diff.
            val oldPage = currentPageItems.toList()
            currentPage = 1
            updatePageWithDiffUtil(oldPage)
        }
    }

    /** Navigates to the last page */
    fun navigateToLastPage() {
        if (currentPage < totalPages) {
            val oldPage = currentPageItems.toList()
            currentPage = totalPages
            updatePageWithDiffUtil(oldPage)
        }
    }

    /** Navigates to the next page */
    fun navigateToNextPage() {
        if (currentPage < totalPages) {
            val oldPage = currentPageItems.toList()
            currentPage++
            updatePageWithDiffUtil(oldPage)
        }
    }

    /** Navigates to the previous page */
    fun navigateToPreviousPage() {
        if (currentPage > 1) {
            val oldPage = currentPageItems.toList()
            currentPage--
            updatePageWithDiffUtil(oldPage)
        }
    }

    /** Updates the current page using DiffUtil and dispatches update events */
    private fun updatePageWithDiffUtil(oldPage: List<LiveBlogEntryModel>) {
        try {
            // Not clamped: navigation keeps currentPage within 1..totalPages.
            val startIndex = (currentPage - 1) * PAGE_SIZE
            val endIndex = min(startIndex + PAGE_SIZE, items.size)
            val newPage = items.subList(startIndex, endIndex)

            val diff = DiffUtil.calculateDiff(LiveBlogDiffCallback(oldPage, newPage))

            currentPageItems.clear()
            currentPageItems.addAll(newPage)

            diff.dispatchUpdatesTo(this)
        } catch (e: Exception) {
            Log.e("updatePageWithDiffUtilException", e.stackTraceToString())
        }
    }

    override fun getItemCount(): Int = currentPageItems.size

    override fun getItemId(position: Int): Long {
        return currentPageItems[position].entryID
    }

    override fun onBindViewHolder(holder: LiveBlogContentViewHolder, position: Int) {
        holder.bind(currentPageItems[position])
        // Holders leave this list only in onViewRecycled.
        visibleHolders.add(holder)
    }

    override fun onViewRecycled(holder: LiveBlogContentViewHolder) {
        super.onViewRecycled(holder)
        visibleHolders.remove(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveBlogContentViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.liveblog_content_item, parent, false)
        return LiveBlogContentViewHolder(itemView, helper) // Pass the helper to the ViewHolder
    }


    /**
     * Replaces all entries and recomputes totalPages by ceiling division, e.g. 11 entries give (11
     * + 4) / 5 = 3 pages.
     */
    fun updateItems(newItems: List<LiveBlogEntryModel>) {
        try {
            items.clear()
            items.addAll(newItems)

            // Recalculate total pages
            totalPages = (items.size + PAGE_SIZE - 1) / PAGE_SIZE

            // Snapshot before loadPage rewrites currentPageItems, so the diff compares the old
            // page with the new one.
            val oldPage = currentPageItems.toList()
            loadPage()
            // Same list object, not a copy; nothing changes it before the diff is calculated.
            val newPage = currentPageItems

            // Runs before the diff so the pagination UI already reflects the new totalPages.
            updatePaginationButtonsAndText()

            val diff = DiffUtil.calculateDiff(
                LiveBlogDiffCallback(oldPage, newPage)
            )

            diff.dispatchUpdatesTo(this)
            updateTimeAgoTimestamps()
            oldItems.clear()
            // Kept for the next loadPage, which compares its size with the new list.
            oldItems = newItems.toMutableList()
        } catch (e: Exception) {
            Log.e("updateLiveBlogItemsException", e.stackTraceToString())
        }
    }

    /**
     * Updates the "time ago" text for all visible items.
     */
    private fun updateTimeAgoTimestamps() {
        // adapterPosition indexes currentPageItems, so this must run after the new page is loaded
        // and dispatched.
        visibleHolders.forEach { holder ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val item = currentPageItems[position]
                val timeAgo = holder.timeAgo(item.publishedTimestamp)
                holder.liveBlogPostDateAgo.text = timeAgo
            }
        }
    }
}
