package com.sollario.timessdk.ui.adapter.pages

import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.fragment.page.PageFragment
import com.sollario.timessdk.ui.fragment.reader.content.SdkPublishedTemplatePageFragment
import com.sollario.timessdk.util.IContentDelegate

/**
 * The pages of a published (downloaded) template edition: template pages in the published
 * template page fragment, which reads the page from the edition's files on the device.
 */
open class SdkPublishedTemplatesPagesAdapter(fm: FragmentManager, delegate: IContentDelegate?) : SdkTemplatesPagesAdapter(fm, delegate) {

    override fun getPageFragment(group: PageGroup): PageFragment {
        if (isPdfPage(group)) return super.getPageFragment(group)
        val fragment = SdkPublishedTemplatePageFragment().also { it.mDelegate = mDelegate }
        fragment.update(group)
        return fragment
    }
}
