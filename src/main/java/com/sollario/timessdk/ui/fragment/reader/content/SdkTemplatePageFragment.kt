package com.sollario.timessdk.ui.fragment.reader.content

import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.listener.TemplateGenerationListener
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.timessdk.SdkManagerInstance

/**
 * The SDK's template page: shown in a template web view; a section's logo is used from its url.
 * The page is written in the reader's stored text size, and written again when a text size is set.
 */
open class SdkTemplatePageFragment : TemplatePageFragment() {

    /** Where the section logo of the url is to be read from. */
    protected open fun getSectionLogo(logoUrl: String?): String? = logoUrl

    override fun getWebViewFragment(): PopupWebViewFragment = TemplateWebViewFragment()

    override fun renderContents(templateEdition: TemplateEdition?, listener: TemplateGenerationListener?) {
        SdkManagerInstance.getInstance()?.let { mCurrentTextSize = it.getCurrentTextSize() }
        super.renderContents(templateEdition, listener)
    }

    override fun handleAction(action: Action?): Boolean {
        if (action?.name == Action.ActionName.UPDATE_SETTING && action.params?.containsKey(Action.ActionParam.FONT_SIZE) == true
            && mHtmlTemplate != null) loadTemplate()
        return super.handleAction(action)
    }
}
