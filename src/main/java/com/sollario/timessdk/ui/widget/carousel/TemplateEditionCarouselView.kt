/*
 * Carousel variant that uses a TemplateEditionBrowserAdapter and also hands it a previously-opened
 * map and a pullout section name, on top of the inherited style flags. Both values are stored
 * first so that an adapter created later gets them. They are then pushed to the current adapter,
 * which is told to rebind all items, and failures are reported to ReaderManager rather than
 * thrown.
 */
package com.sollario.timessdk.ui.widget.carousel

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.adapter.carousel.TemplateEditionBrowserAdapter

open class TemplateEditionCarouselView : TemplateCarouselView {

    /**
     * Keyed by int, with each entry a list of IBrowsable items; the view only stores and forwards
     * it.
     */
    protected open var mPreviouslyOpened: SparseArray<ArrayList<IBrowsable?>?>? = null
    protected open var mPulloutSection: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun getCarouselAdapter(imageOptions: ImageOptions?): ImageCarouselAdapter? {
        val adapter = TemplateEditionBrowserAdapter(imageOptions)
        adapter.setStyle(mStyle)
        adapter.setApplyHeadlineResizing(applyHeadlineResizing)
        adapter.setShowPageTitles(showPageTitle)
        adapter.setPreviouslyOpened(mPreviouslyOpened)
        adapter.setPulloutSection(mPulloutSection)
        return adapter
    }

    fun setPreviouslyOpened(previouslyOpened: SparseArray<ArrayList<IBrowsable?>?>?) {
        mPreviouslyOpened = previouslyOpened

        try {
            if (mImageCarouselAdapter is TemplateEditionBrowserAdapter) {
                (mImageCarouselAdapter as TemplateEditionBrowserAdapter).setPreviouslyOpened(mPreviouslyOpened)

                // A full rebind makes visible items reflect the new map; it runs only when the
                // current adapter is the edition type.
                mImageCarouselAdapter.notifyDataSetChanged()
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, th))
        }
    }

    fun setPulloutSection(section: String?) {
        // Stored even when no edition adapter exists yet, so getCarouselAdapter can pass it on
        // later.
        mPulloutSection = section

        try {
            if (mImageCarouselAdapter is TemplateEditionBrowserAdapter) {
                (mImageCarouselAdapter as TemplateEditionBrowserAdapter).setPulloutSection(mPulloutSection)

                mImageCarouselAdapter.notifyDataSetChanged()
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, th))
        }
    }
}
