/*
 * Describes a news topic as a serializable, Gson-mapped node with a path, a name, path exclusions
 * and optional child topics.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Topic(
    @SerializedName("_id") val id: String,
    @SerializedName("path") val path: List<String>,
    @SerializedName("name") val name: String,
    @SerializedName("children") val subTopics: List<Topic>?,
    @SerializedName("pathExclusions") val pathExclusions: List<String>
) : Serializable {

    /**
     * Builds a leaf topic whose subTopics is an empty list rather than null.
     */
    @Suppress("unused")
    constructor(id: String,
                path: List<String>,
                name: String,
                pathExclusions: List<String>
    ) : this(id, path, name, emptyList(), pathExclusions)

}
