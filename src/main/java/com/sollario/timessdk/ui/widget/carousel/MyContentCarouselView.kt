/*
 * Carousel view like TemplateCarouselView but backed by a MyContentBrowserAdapter, seeded with the
 * current style, headline-resizing and page-title flags.
 */
package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.util.AttributeSet

import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.timessdk.ui.adapter.carousel.MyContentBrowserAdapter

open class MyContentCarouselView : TemplateCarouselView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Flags set before this call carry over, but the base setters update this adapter later only
     * if it is a TemplatePageBrowserAdapter.
     */
    override fun getCarouselAdapter(imageOptions: ImageOptions?): ImageCarouselAdapter? {
        val adapter = MyContentBrowserAdapter(imageOptions)
        adapter.setStyle(mStyle)
        adapter.setApplyHeadlineResizing(applyHeadlineResizing)
        adapter.setShowPageTitles(showPageTitle)
        return adapter
    }
}
