package com.sollario.timessdk.ui.fragment.reader.content

import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment

/**
 * The SDK's template page: shown in a template web view; a section's logo is used from its url.
 */
open class SdkTemplatePageFragment : TemplatePageFragment() {

    /** Where the section logo of the url is to be read from. */
    protected open fun getSectionLogo(logoUrl: String?): String? = logoUrl

    override fun getWebViewFragment(): PopupWebViewFragment = TemplateWebViewFragment()
}
