package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigNavigationBarItems
import com.sollario.reader_sdk.component.`object`.config.PSConfigNavigationBarSettings

/**
 * One toolbar layout (the header or footer of one page kind), given to the reader's navigation bar
 * as its config: the left, middle and right items become the bar's three areas.
 */
data class ToolbarConfig(
    var height: Int? = null,
    var leftItems: List<ToolbarItem?>? = null,
    var middleItems: List<ToolbarItem?>? = null,
    var rightItems: List<ToolbarItem?>? = null,
    var hasShadow: Boolean? = null,
    var padding: Padding? = null,
    var roundedCorners: MutableList<Any?>? = null,
    var shadowOpacity: Double? = null,
    var shadowRadius: Int? = null
) : IConfigNavigationBar {

    private var navBarSettings: PSConfigNavigationBarSettings? = PSConfigNavigationBarSettings()

    override fun getItems(): PSConfigNavigationBarItems {
        val items = PSConfigNavigationBarItems()
        items.left = ArrayList<IConfigItem>(leftItems?.filterNotNull() ?: emptyList())
        items.middle = ArrayList<IConfigItem>(middleItems?.filterNotNull() ?: emptyList())
        items.right = ArrayList<IConfigItem>(rightItems?.filterNotNull() ?: emptyList())
        return items
    }

    override fun getSettings(): PSConfigNavigationBarSettings? = navBarSettings
}
