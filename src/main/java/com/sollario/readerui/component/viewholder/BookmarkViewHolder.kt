/*
 * Looks up the bookmark row's own views by id when constructed, on top of the views
 * ContentViewHolder has already looked up in its own init.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sollario.readerui.R

/**
 * A saved page (or a search result): its thumbnail, headline, page number, edition and section.
 */
open class BookmarkViewHolder(v: View, mItemClickListener: View.OnClickListener?) : ContentViewHolder(v, mItemClickListener) {

    open var headline: TextView? = null
    open var pageNumber: TextView? = null
    open var mEditionName: TextView? = null
    open var mSectionName: TextView? = null
    open var mIcon: ImageView? = null

    init {
        headline = v.findViewById(R.id.ps_item_bookmark_headline)
        pageNumber = v.findViewById(R.id.ps_item_bookmark_pageNumber)
        mEditionName = v.findViewById(R.id.ps_item_bookmark_editionName)
        mSectionName = v.findViewById(R.id.ps_item_bookmark_sectionName)
        mIcon = v.findViewById(R.id.ps_item_bookmark_icon)
        // The base init runs first, so these lines only fill base fields it left null: the icon
        // and headline stand in for them, and a view the layout already has is kept.
        if (mImageView == null) mImageView = mIcon
        if (mContentTitle == null) mContentTitle = headline
    }
}
