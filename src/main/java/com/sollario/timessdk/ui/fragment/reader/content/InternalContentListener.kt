/*
 * Wraps a caller's content listener so that, when a page group arrives, the template rear-cover
 * fragment can refresh its padding before the caller is told. Delivery hops to the UI thread
 * through PSThreadManager, because both the padding check and the caller run there. Failures are
 * passed straight through on the calling thread.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.threading.PSThreadManager

internal class InternalContentListener(
    private val contentListener: IContentManager.IContentListener<PageGroup?>?,
    private val pageGroup: PageGroup?,
    private val fragment: TemplatePdfRearCoverFragment
) : IContentManager.IContentListener<PageGroup> {

    override fun deliverContent(content: PageGroup?) {
        // Both the padding check and the forwarded callback run inside this UI-thread task, so the
        // padding is set before the caller sees the content.
        PSThreadManager.getInstance().submitOnUiThread {
            if (null != content) {
                val page = content.page
                // The padding is only recomputed when the delegate reports toolbar heights that
                // differ from the fragment's cached ones.
                if (page is TemplatePage && fragment.shouldUpdatePadding(page)) {
                    fragment.updatePadding()
                }
            }
            // This forwards the group that was passed to loadPageContent, not the content
            // delivered here, and it is sent even when the content is null.
            contentListener?.deliverContent(pageGroup)
        }
    }

    override fun failed(ex: ContentException?) {
        contentListener?.failed(ex)
    }
}
