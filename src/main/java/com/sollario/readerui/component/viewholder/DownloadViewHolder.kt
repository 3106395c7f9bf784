package com.sollario.readerui.component.viewholder

import android.view.View

/**
 * A downloaded edition of the library; its title is the publication's name.
 */
open class DownloadViewHolder(v: View, mItemClickListener: View.OnClickListener?) : ContentViewHolder(v, mItemClickListener)
