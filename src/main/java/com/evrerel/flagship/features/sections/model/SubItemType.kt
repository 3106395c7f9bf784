/*
 * Sub-item kinds whose toString gives the lowercase serialized name, so SECONDARY prints
 * "secondary".
 */
package com.evrerel.flagship.features.sections.model

enum class SubItemType(private val serializedName: String) {
    PRIMARY("primary"),
    SECONDARY("secondary");

    override fun toString(): String {
        return serializedName
    }
}
