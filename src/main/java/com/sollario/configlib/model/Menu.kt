/*
 * The menu's colours, its header text and its groups of toolbar items.
 */
package com.sollario.configlib.model

data class Menu(
    val backgroundColor: String? = null,
    val headerText: String? = null,
    val highlightColor: String? = null,
    val itemGroups: List<ItemGroup>? = null
)
