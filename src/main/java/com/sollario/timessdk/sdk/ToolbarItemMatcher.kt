/*
 * Predicate matching a toolbar item whose action is "Bookmark" or "Share", ignoring case. A null
 * item or a null action yields false.
 */
package com.sollario.timessdk.sdk

import com.sollario.configlib.model.ToolbarItem

object ToolbarItemMatcher : (ToolbarItem?) -> Boolean {

    override fun invoke(toolbarItem: ToolbarItem?): Boolean {
        return toolbarItem?.action?.contentEquals(
            "Bookmark",
            true
        ) ?: false || toolbarItem?.action?.contentEquals("Share", true) ?: false
    }

}
