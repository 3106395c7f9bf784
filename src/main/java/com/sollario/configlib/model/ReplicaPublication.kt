/*
 * A replica publication's guid, name and customisations; each may be null.
 */
package com.sollario.configlib.model

data class ReplicaPublication(
    val customisations: Customisations? = null,
    val guid: String? = null,
    val name: String? = null
)
