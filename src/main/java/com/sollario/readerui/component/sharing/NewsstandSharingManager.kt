package com.sollario.readerui.component.sharing

import android.app.Activity
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.reader_sdk.component.sharing.PSSharingManager

/**
 * The newsstand's sharing: a page of an edition is shared as its publication's name (the
 * subject) and the edition name with the page's share link (the text).
 */
open class NewsstandSharingManager(readerManager: IReaderManager?) : PSSharingManager(readerManager) {

    open fun sharePage(activity: Activity, content: BaseContent, publicationName: String?, editionGuid: String?, displayName: String?) {
        val pageNum = (content as? SearchResult)?.pageNum ?: (content as? BaseReaderPage)?.pageNum ?: 0
        val link = mReaderManager?.endpointManager?.getShareLink(editionGuid, pageNum)?.toString() ?: ""
        val body = buildShareBody(activity, displayName ?: "", content.displayName ?: "", link)
        share(activity, publicationName ?: "", body, null)
    }
}
