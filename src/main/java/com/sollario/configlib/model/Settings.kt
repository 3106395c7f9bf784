package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu

/**
 * The reader's settings menu: a header and footer toolbar and the menu's item groups, one page of
 * the menu per group, keyed by group name. The first group is the default page.
 */
data class Settings(
    var footer: ToolbarConfig? = null,
    var header: ToolbarConfig? = null,
    var itemGroups: MutableList<ItemGroup>? = null
) : IConfigMenu {

    override fun getItemMap(): Map<String, List<IConfigItem>>? {
        return itemGroups?.associate { (it.name ?: "") to ArrayList<IConfigItem>(it.items ?: emptyList()) }
    }

    override fun getDefaultKey(): String? = itemGroups?.firstOrNull()?.name

    override fun getItems(): List<IConfigItem>? = itemGroups?.firstOrNull()?.items?.let { ArrayList<IConfigItem>(it) }
}
