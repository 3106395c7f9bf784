/*
 * Holds byline, alignment, section, timestamp and rating values mapped from JSON. It is
 * Serializable for Java object serialization.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Signature(
    @SerializedName("by_line")
    var byLine: String?,
    val alignment: Alignment?,
    var section: String?,
    val timestamp: String?,
    @SerializedName("timestamp_duration")
    var timestampDuration: Int?,
    val ratingCharacter: String?,
    val rating: Int?
) : Serializable
