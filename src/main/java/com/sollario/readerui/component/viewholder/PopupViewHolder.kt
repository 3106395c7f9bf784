package com.sollario.readerui.component.viewholder

import android.view.View

/**
 * A saved article (a popup page): a bookmark row whose popup title shows the article.
 */
open class PopupViewHolder(v: View, mItemClickListener: View.OnClickListener?) : BookmarkViewHolder(v, mItemClickListener)
