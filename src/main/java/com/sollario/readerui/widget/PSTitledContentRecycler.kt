/*
 * A LinearLayout that inflates a layout holding an optional title and a RecyclerView, then
 * configures both from XML attributes. The init block reads the attributes first, because they can
 * change the layout id, the title text and colour, and the grid flag. A layout manager is set
 * during init only when isGrid was given in XML; otherwise the caller must call
 * setupLayoutManager. setAdapter stores the adapter and attaches it later through post. Each
 * method catches any Throwable, wraps it in a ContentException and reports it to NewsstandManager
 * instead of rethrowing.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.getBooleanOrThrow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.utilities.DeviceUtils

open class PSTitledContentRecycler(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    //UI
    protected open var mTitle: TextView? = null
    protected open var mTitleString: String? = null
    protected open var mTitleTextColor: Int = Color.BLACK
    /**
     * Default layout, replaced by the customLayout attribute. A custom layout needs views with
     * both ids used below, or mTitle and mRecyclerView stay null.
     */
    protected open var mLayoutId: Int = R.layout.ps_widget_content_recyclerview
    open var mRecyclerView: RecyclerView? = null


    //RecyclerView
    protected open var isGrid: Boolean? = null
    protected open var mAdapter: BaseRecyclerViewAdapter<*, *>? = null
    protected open var mLayoutAdapter: RecyclerView.LayoutManager? = null

    init {
        try {
            // Must run before inflating, since it can replace mLayoutId.
            readAttrs(attrs)
            // With this as the root, the children are attached here and the returned view is this
            // layout, so the findViewById calls search its children.
            val view = LinearLayout.inflate(context, mLayoutId, this)
            if (view != null) {
                mTitle = view.findViewById(R.id.ps_widget_contentRecyclerView_title)
                if (mTitle != null) {
                    if (!TextUtils.isEmpty(mTitleString)) {
                        mTitle?.text = mTitleString
                    } else {
                        // The title is hidden when the attribute is absent or empty.
                        mTitle?.visibility = View.GONE
                    }
                    mTitle?.setTextColor(mTitleTextColor)
                }

                mRecyclerView = view.findViewById(R.id.ps_widget_contentRecyclerView_recyclerView)
                // Copied to a local because a mutable open property can't be smart-cast to
                // non-null.
                val isGridRef = isGrid
                if (isGridRef != null) {
                    mRecyclerView?.let {
                        // Uses the default columnCount of 0, so the span count is chosen from the
                        // device type.
                        setupLayoutManager(context, isGridRef)
                    }
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    protected open fun readAttrs(attrs: AttributeSet?) {
        try {
            context?.obtainStyledAttributes(attrs, R.styleable.PSTitledContentRecycler)?.apply {
                mTitleString = getString(R.styleable.PSTitledContentRecycler_title)
                mTitleTextColor = getColor(R.styleable.PSTitledContentRecycler_titleTextColor, Color.BLACK)
                mLayoutId = getResourceId(R.styleable.PSTitledContentRecycler_customLayout, mLayoutId)

                // Get isGrid value; use null if not set in XML
                try {
                    // Throws IllegalArgumentException when the attribute is undefined, which
                    // separates "not set" from an explicit false.
                    isGrid = getBooleanOrThrow(R.styleable.PSTitledContentRecycler_isGrid)
                } catch (iae: IllegalArgumentException) {
                    // attribute not set - keep isGrid null
                }

                recycle()
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    open fun setAdapter(adapter: BaseRecyclerViewAdapter<*, *>?) {
        try {
            mAdapter = adapter
            // The adapter is assigned in a later message and reads mAdapter at that time, so the
            // last of several quick calls wins. If mRecyclerView is null, only the field is
            // stored.
            mRecyclerView?.post {
                try {
                    mRecyclerView?.adapter = mAdapter
                } catch (t: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.internalException = t
                    NewsstandManager.reportError(contentException)
                }
            }
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }


    open fun setupLayoutManager(context: Context, grid: Boolean = true, columnCount: Int? = 0) {
        try {
            this.isGrid = grid
            // A null or non-positive columnCount, including the default 0, picks 2 columns on
            // phones and 3 otherwise.
            val spanCount: Int = columnCount?.takeIf { it > 0 } ?: if (DeviceUtils.isPhone(context)) {
                2
            } else {
                3
            }

            mLayoutAdapter = if (grid) {
                GridLayoutManager(context, spanCount)
            } else {
                // The non-grid mode is a single horizontal row, not reversed.
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }

            if (grid) {
                val manager = mLayoutAdapter as? GridLayoutManager
                // Example on a phone with 5 items and spanCount 2: item 0 fills the first row,
                // then items 1–2 and 3–4 share the next two rows.
                manager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // First item spans the full row, the rest take one column each
                    override fun getSpanSize(position: Int): Int {
                        return if (position == 0) spanCount else 1
                    }
                }
            }

            // Replaces any layout manager set during init.
            mRecyclerView?.layoutManager = mLayoutAdapter
        } catch (t: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.internalException = t
            NewsstandManager.reportError(contentException)
        }
    }

    companion object {
        val TAG: String = "PSTitledContentRecycler"
    }
}
