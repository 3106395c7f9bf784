/*
 * Identifies a source by id and type, both required strings read from snake_case JSON keys.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Source(
    @SerializedName("source_id")
    val sourceID: String,
    @SerializedName("source_type")
    val sourceType: String
) : Serializable
