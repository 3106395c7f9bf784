/*
 * Holds one blurb text line whose bullet type defaults to NORMAL.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class BlurbItem(
    val text: String?,
    val type: BulletType = BulletType.NORMAL
) : Serializable
