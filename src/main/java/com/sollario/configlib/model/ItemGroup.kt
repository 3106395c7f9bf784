/*
 * A named group of toolbar items with a type and value; its list of items is mutable.
 */
package com.sollario.configlib.model

data class ItemGroup(
    val circleImage: Boolean? = null,
    val items: MutableList<ToolbarItem>? = null,
    val name: String? = null,
    val value: String? = null,
    val type: String? = null
)
