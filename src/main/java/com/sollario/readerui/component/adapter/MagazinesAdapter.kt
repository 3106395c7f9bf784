/*
 * Shows magazines in a BasicNewsstandAdapter. View type 1 gets the magazine layout, 2 gets a
 * loading layout, and any other type gets a plain text layout. Thumbnail height comes from a
 * magazines dimension resource.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.R

open class MagazinesAdapter(clickListener : View.OnClickListener, blockedClickListener: View.OnClickListener) :
        BasicNewsstandAdapter(clickListener, blockedClickListener) {

    override fun getLayout(viewType : Int) : Int
    {
        return when(viewType) {
            1 -> R.layout.ps_item_magazine
            2 -> R.layout.ps_item_magazine_loading
            else -> R.layout.view_simple_text
        }
    }

    override fun getImageHeight() : String
    {
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_magazines_imageHeight).toString()
    }
}
