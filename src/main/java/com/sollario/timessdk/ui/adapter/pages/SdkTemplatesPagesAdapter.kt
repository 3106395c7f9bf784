package com.sollario.timessdk.ui.adapter.pages

import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.page.PageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplateDpsPageFragment
import com.sollario.timessdk.ui.fragment.reader.content.SdkTemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfCoverFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfRearCoverFragment
import com.sollario.timessdk.util.IContentDelegate

/**
 * The pages of a template edition in the reader's pager: a PDF page (templates "page_pdf" and
 * "replica_pdf_page") in a PDF page fragment, any other page in a template page fragment; spreads
 * and covers in the PDF spread and cover fragments. Each page is given its group and the delegate.
 */
open class SdkTemplatesPagesAdapter(fm: FragmentManager, protected val mDelegate: IContentDelegate?) : PagesAdapter(fm) {

    protected open fun isPdfPage(group: PageGroup): Boolean {
        val page = group.page as? TemplatePage ?: return false
        return page.originalTemplateName == "page_pdf" || page.originalTemplateName == "replica_pdf_page"
    }

    override fun getPageFragment(group: PageGroup): PageFragment {
        val fragment: PageFragment = if (isPdfPage(group)) {
            TemplatePdfPage().also { it.mDelegate = mDelegate }
        } else {
            SdkTemplatePageFragment().also { it.mDelegate = mDelegate }
        }
        fragment.update(group)
        return fragment
    }

    override fun getCoverPageFragment(group: PageGroup): PageFragment {
        return TemplatePdfCoverFragment().also { it.mDelegate = mDelegate; it.update(group) }
    }

    override fun getDPSPageFragment(group: PageGroup): PageFragment {
        return TemplateDpsPageFragment().also { it.mDelegate = mDelegate; it.update(group) }
    }

    override fun getRearCoverPageFragment(group: PageGroup): PageFragment {
        return TemplatePdfRearCoverFragment().also { it.mDelegate = mDelegate; it.update(group) }
    }
}
