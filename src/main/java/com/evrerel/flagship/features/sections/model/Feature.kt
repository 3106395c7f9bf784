/*
 * Gson-mapped feature identified by feature_name, with optional text alignment. Its JSON items
 * list goes into a private nullable field, which a non-null property exposes.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

open class Feature(
    @SerializedName("text_alignment") val textAlignment: Alignment?,
    @SerializedName("feature_name") val featureName: String,
) : Item() {

    @SerializedName("items")
    private var _items: List<BaseFeatureItem>? = null
    /**
     * An absent or null list reads as empty, so callers need no null check.
     */
    var items: List<BaseFeatureItem>
        get() = _items ?: emptyList()
        set(value) {
            _items = value
        }
}
