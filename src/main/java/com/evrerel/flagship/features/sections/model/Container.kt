/*
 * Item that groups a list of child items.
 */
package com.evrerel.flagship.features.sections.model

open class Container : Item() {
    /**
     * The getter never returns null: an unset or null list reads as empty.
     */
    var items: List<Item>? = null
        get() = field ?: emptyList()
}
