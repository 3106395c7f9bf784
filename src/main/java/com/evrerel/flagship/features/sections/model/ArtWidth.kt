/*
 * Maps the JSON string codes 2 to 8 to size constants, each holding an imageFraction.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

/**
 * The fraction rises by 0.08 per step, from 0.17 for code 2 to 0.65 for code 8.
 */
enum class ArtWidth(val imageFraction: Float) {
    @SerializedName("2")
    XXSMALL(.17f),
    @SerializedName("3")
    XSMALL(.25f),
    @SerializedName("4")
    SMALL(.33f),
    @SerializedName("5")
    MEDIUM(.41f),
    @SerializedName("6")
    LARGE(.49f),
    @SerializedName("7")
    XLARGE(.57f),
    @SerializedName("8")
    XXLARGE(.65f)
}
