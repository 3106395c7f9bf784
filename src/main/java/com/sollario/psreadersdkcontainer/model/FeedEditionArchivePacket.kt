package com.sollario.psreadersdkcontainer.model

import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.util.IPublishedEditionListener

/**
 * A published edition's download shown in a list: the edition, its row and holder, and its listener.
 */
class FeedEditionArchivePacket {
    var content: IBrowsable? = null
    var position: Int = 0
    var progressListener: IPublishedEditionListener? = null
    var viewHolder: ContentViewHolder? = null
}
