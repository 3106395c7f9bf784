/*
 * Shows a live blog inside an article as a nested, paged list with two identical sets of page
 * controls, one above the list and one below. `bind` builds a fresh
 * `LiveBlogContentRecyclerAdapter` for the model's entries and attaches it. It then wires all
 * eight buttons. Each click moves the adapter to another page and calls
 * `updatePaginationButtonsAndText`, which reads the page state back from the adapter to set the "x
 * of y" labels and enable or disable the buttons. The adapter also gets that refresh as a
 * callback. Clicks rely on the adapter that `bind` creates, so `bind` must run first.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.features.articles.liveblog.recycler.LiveBlogContentRecyclerAdapter
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R

class LiveBlogEntryViewHolder(val view: View) : ArticleContentViewHolder(view) {
    private val TAG = "LiveBlogEntryViewHolder"
    /**
     * Assigned only in `bind`; every click listener and `updatePaginationButtonsAndText` read it,
     * and touching it before the first `bind` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var liveBlogContentAdapter: LiveBlogContentRecyclerAdapter
    val liveBlogRecycler: RecyclerView = view.findViewById(R.id.liveBlogRV)

    // Top Buttons
    private val btnPrevTop: Button = view.findViewById(R.id.paginationPrevBTN)
    private val btnNextTop: Button = view.findViewById(R.id.paginationNextBTN)
    private val btnFirstTop: Button = view.findViewById(R.id.paginationFirstBTN)
    private val btnLastTop: Button = view.findViewById(R.id.paginationLastBTN)
    private val tvPageInfoTop: TextView = view.findViewById(R.id.paginationPagesTV)

    // Bottom Buttons
    private val btnPrevBottom: Button = view.findViewById(R.id.paginationPrevBottomBTN)
    private val btnNextBottom: Button = view.findViewById(R.id.paginationNextBottomBTN)
    private val btnFirstBottom: Button = view.findViewById(R.id.paginationFirstBottomBTN)
    private val btnLastBottom: Button = view.findViewById(R.id.paginationLastBottomBTN)
    private val tvPageInfoBottom: TextView = view.findViewById(R.id.paginationPagesBottomTV)

    private val emptyLiveBlogTV: TextView = view.findViewById(R.id.emptyLiveBlogTV)

    /**
     * Does nothing when the adapter is missing or has no items. Otherwise it posts the focus
     * request, so it runs after pending layout, and moves focus to the top page label above the
     * list. Any exception is logged rather than thrown.
     */
    private fun focusFirstRecyclerItem() {
        try {
            val itemCount = liveBlogRecycler.adapter?.itemCount
            if (itemCount != null && itemCount > 0) {
                tvPageInfoTop.post {
                    tvPageInfoTop.requestFocus()
                    tvPageInfoTop.parent.requestChildFocus(tvPageInfoTop, tvPageInfoTop)
                }
            }
        } catch (e: Exception) {
            Log.e("$TAG focusFirstRecyclerItemException", e.stackTraceToString())
        }
    }

    /**
     * Initializes click listeners for the navigation buttons.
     */
    private fun initClickListeners() {
        // --- Top Buttons ---

        btnNextTop.setOnClickListener {
            // Logic for Next
            liveBlogContentAdapter.navigateToNextPage()
            updatePaginationButtonsAndText()
        }
        btnPrevTop.setOnClickListener {
            // Logic for Previous
            liveBlogContentAdapter.navigateToPreviousPage()
            updatePaginationButtonsAndText()
        }

        btnFirstTop.setOnClickListener {
            // Logic for First Page
            liveBlogContentAdapter.navigateToFirstPage()
            updatePaginationButtonsAndText()
        }

        btnLastTop.setOnClickListener {
            // Logic for Last Page
            liveBlogContentAdapter.navigateToLastPage()
            updatePaginationButtonsAndText()
        }

        // --- Bottom Buttons ---

        btnNextBottom.setOnClickListener {
            // Logic for Next
            liveBlogContentAdapter.navigateToNextPage()
            // Bottom Next focuses before refreshing, while the other bottom buttons refresh first;
            // either way the focus itself is posted and runs later.
            focusFirstRecyclerItem()
            updatePaginationButtonsAndText()
        }

        btnPrevBottom.setOnClickListener {
            // Logic for Previous
            liveBlogContentAdapter.navigateToPreviousPage()
            updatePaginationButtonsAndText()
            focusFirstRecyclerItem()
        }

        btnFirstBottom.setOnClickListener {
            // Logic for First Page
            liveBlogContentAdapter.navigateToFirstPage()
            updatePaginationButtonsAndText()
            focusFirstRecyclerItem()

        }

        btnLastBottom.setOnClickListener {
            // Logic for Last Page
            liveBlogContentAdapter.navigateToLastPage()
            updatePaginationButtonsAndText()
            focusFirstRecyclerItem()
        }
    }

    /**
     * Derives every control's state from the adapter's current page. For example, page 1 of 3
     * shows "1 of 3" and disables Prev and First while Next and Last stay enabled. For 1 of 1,
     * both checks hold and all four buttons in each row are disabled.
     */
    private fun updatePaginationButtonsAndText() {
        val (currentPage, totalPages) = liveBlogContentAdapter.getPageInfo()
        val liveBlogItemsCount = liveBlogContentAdapter.getLiveBlogItemsCount()

        val isFirstPage = currentPage <= 1
        val isLastPage = currentPage >= totalPages
        val pageInfoText = "$currentPage of $totalPages"
        // The empty message depends on the live blog item count, not on the page count.
        if (liveBlogItemsCount == 0) {
            emptyLiveBlogTV.visibility = View.VISIBLE
        } else {
            emptyLiveBlogTV.visibility = View.GONE
        }
        // Update Top Page Info and Button States
        tvPageInfoTop.text = pageInfoText
        btnPrevTop.isEnabled = !isFirstPage
        btnNextTop.isEnabled = !isLastPage
        btnFirstTop.isEnabled = !isFirstPage
        btnLastTop.isEnabled = !isLastPage

        // Update Bottom Page Info and Button States
        tvPageInfoBottom.text = pageInfoText
        btnPrevBottom.isEnabled = !isFirstPage
        btnNextBottom.isEnabled = !isLastPage
        btnFirstBottom.isEnabled = !isFirstPage
        btnLastBottom.isEnabled = !isLastPage
    }

    /**
     * Throws `ClassCastException` if `item` is not a `LiveBlogModel`.
     */
    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper) {
        super.bind(item, position, helper)
        val model = item as LiveBlogModel
        val liveBlogEntries = model.entries
        // A new layout manager and adapter are created on every bind, so a recycled holder does
        // not keep the previous model's pages.
        liveBlogRecycler.layoutManager = LinearLayoutManager(view.context)

        // The adapter gets its own mutable copy of the entries. The trailing lambda lets the
        // adapter refresh these controls whenever it changes pages itself.
        liveBlogContentAdapter =
            LiveBlogContentRecyclerAdapter(
                liveBlogEntries.toMutableList(),
                helper,
                liveBlogRecycler
            ) { updatePaginationButtonsAndText() }

        liveBlogRecycler.adapter = liveBlogContentAdapter

        liveBlogContentAdapter.updateItems(liveBlogEntries)
        updatePaginationButtonsAndText()
        // `setOnClickListener` replaces the previous listener, so rebinding does not stack
        // handlers.
        initClickListeners()


    }
}
