/*
 * Horizontal image carousel that builds a TemplatePageBrowserAdapter and a SeparatorDecoration.
 * The style, headline-resizing and page-title flags are held here so that each new adapter is
 * seeded with them. The setters also push a change to the current adapter when it is a
 * TemplatePageBrowserAdapter. Scroll updates report the first visible item to the main-image
 * listener, and errors there are reported to ReaderManager instead of thrown.
 */
package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.widget.ImageCarouselView
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.adapter.carousel.TemplatePageBrowserAdapter

open class TemplateCarouselView : ImageCarouselView {

    protected open var mStyle: StyleSettings? = null
    protected open var applyHeadlineResizing = false
    protected open var showPageTitle = true

    /**
     * Read when the decoration is created; the decoration keeps the list it got, so assigning a
     * new list later does not change existing separators.
     */
    open var separatorPositions: List<Int>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return SeparatorDecoration(context, R.drawable.section_separator_shape_decoration, separatorPositions)
    }

    override fun createLayoutManager(context: Context) = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    override fun getCarouselAdapter(imageOptions: ImageOptions?): ImageCarouselAdapter? {
        val adapter = TemplatePageBrowserAdapter(imageOptions)
        adapter.setStyle(mStyle)
        adapter.setApplyHeadlineResizing(applyHeadlineResizing)
        adapter.setShowPageTitles(showPageTitle)
        return adapter
    }

    fun setApplyHeadlineResize(applyHeadlineResize: Boolean) {
        this.applyHeadlineResizing = applyHeadlineResize
        (mImageCarouselAdapter as? TemplatePageBrowserAdapter)?.setApplyHeadlineResizing(applyHeadlineResizing)
    }

    fun setShowPageTitles(showPageTitles: Boolean) {
        this.showPageTitle = showPageTitles
        (mImageCarouselAdapter as? TemplatePageBrowserAdapter)?.setShowPageTitles(showPageTitles)
    }

    fun setStyle(styleSettings: StyleSettings?) {
        mStyle = styleSettings
        (mImageCarouselAdapter as? TemplatePageBrowserAdapter)?.setStyle(styleSettings)
    }

    override fun updateScrolledPosition() {
        try {
            // This returns -1 when nothing is visible, and that case is skipped; the second
            // argument marks whether the change came from the user scrolling or clicking.
            val mainChildPos = mLayoutManager.findFirstVisibleItemPosition()

            if (mainChildPos > -1) {
                mOnMainImageChangedListener?.onMainImageChanged(mainChildPos, mIsUserScrolling || mIsUserClick)
            }
        } catch (th: Throwable) {
            // Any failure is reported and swallowed, so a scroll update never propagates an
            // exception.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, th))
        }
    }
}
