package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.R
import com.sollario.readerui.component.viewholder.ContentViewHolder

/**
 * Archive adapter shown in newsstands when the user opens an archive edition picker
 */
open class ArchiveAdapter(protected open var archiveLayout:Int = R.layout.ps_item_archive,
                          protected open var archiveLoadingLayout:Int = R.layout.ps_item_archive,
                          clickListener: View.OnClickListener,
                          blockedClickListener: View.OnClickListener,
                          datePickerListener: ContentViewHolder.DatePickerClickListener? = null) :
    BasicNewsstandAdapter(clickListener, blockedClickListener, datePickerListener) {

    override fun getImageHeight(): String
    {
        // Yields "null" when the reader instance or its resources are not available
        return (ReaderManagerInstance.getInstance()?.applicationContext?.resources?.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_archive_imageHeight)).toString()
    }

    /**
     * View type 1 is a normal edition row and 2 the loading row. The loading layout defaults to
     * the same layout as normal rows unless a subclass or caller supplies another.
     */
    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            1 -> archiveLayout
            2 -> archiveLoadingLayout
            else -> R.layout.view_simple_text
        }
    }

}
