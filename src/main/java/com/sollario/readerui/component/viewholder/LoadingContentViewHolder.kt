package com.sollario.readerui.component.viewholder

import android.view.View

/**
 * The item being opened: it shows a spinner, and a tap on it goes to the blocked-click listener
 * instead of opening the item again.
 */
open class LoadingContentViewHolder(v: View, mItemClickListener: View.OnClickListener?, mBlockedClickListener: View.OnClickListener?) :
    ContentViewHolder(v, mItemClickListener) {

    init {
        v.setOnClickListener(mBlockedClickListener)
    }
}
