package com.sollario.readerui.component.viewholder

import android.view.View

/**
 * The holder of every row but a plain edition row (the loading row, a first row, pullouts): a
 * tap opens its item as on any row; adapters give the blocked-click listener to its views where
 * they need it.
 */
open class LoadingContentViewHolder(v: View, mItemClickListener: View.OnClickListener?, mBlockedClickListener: View.OnClickListener?) :
    ContentViewHolder(v, mItemClickListener)
