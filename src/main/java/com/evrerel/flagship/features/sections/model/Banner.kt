/*
 * Adds a secondary label and headline and background colors, kept as strings, to the base Item.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

/**
 * All three values are declared non-null.
 */
class Banner(@SerializedName("secondary_label") val secondaryLabel : Label,
             @SerializedName("headline_color") val headlineColor: String,
             @SerializedName("background_color")val backgroundColor: String): Item()
{
}
