package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.timessdk.data.model.PublishedEdition

/**
 * What the reader's pages ask of the screen hosting them: icons, paddings around the toolbars,
 * the current edition and section, and where to subscribe.
 */
interface IContentDelegate {
    fun getVideoGalleryIcon(): String?
    fun getImageGalleryIcon(): String?
    fun getIndexForPageId(pageId: String?): Int
    fun getSubscriptionUrl(): String?
    fun getTopPadding(templatePage: TemplatePage?): Int
    fun getBottomPadding(templatePage: TemplatePage?): Int
    fun getHeaderToolbarHeight(templatePage: TemplatePage?): Int
    fun getFooterToolbarHeight(templatePage: TemplatePage?): Int
    fun getCurrentSection(): TemplateSection?
    fun getEdition(editionGuid: String? = null): PageCollection?
    fun getPublishedEdition(editionGuid: String?): PublishedEdition?
    fun getShortCode(): String?
    fun handleEditionUpdatedAction(action: Action)
}
