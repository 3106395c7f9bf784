package com.evrerel.flagship.features.pagebuilder

import com.evrerel.flagship.features.sections.model.Container
import com.evrerel.flagship.features.sections.model.Feature
import com.evrerel.flagship.features.sections.model.FeatureItem
import com.evrerel.flagship.features.sections.model.Item
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.SubItemType

/**
 * Prepares a page for display: a story marked with a sub item type ("primary", "secondary", as feeds mark them)
 * gets the matching layout type, which HomepageStoryView lays out in place of the art position.
 */
class FeedModifier {

    enum class LayoutType {
        PRIMARY,
        SECONDARY
    }

    fun modify(section: String?, response: PageBuilderAPIResponse?): PageBuilderAPIResponse? {
        response ?: return null
        response.regionsContainer.regions.forEach { modify(it.items) }
        return response
    }

    private fun modify(items: List<Item>?) {
        items?.forEach { item ->
            when (item) {
                is Container -> modify(item.items)
                is Feature -> item.items.forEach {
                    if (it is FeatureItem && it.layoutType == null) {
                        it.layoutType = when (it.subItemType) {
                            SubItemType.PRIMARY.toString() -> LayoutType.PRIMARY
                            SubItemType.SECONDARY.toString() -> LayoutType.SECONDARY
                            else -> null
                        }
                    }
                }
            }
        }
    }
}
