/*
 * The replica section: image widths, lock flags, name and publication guid; every field may be
 * null.
 */
package com.sollario.configlib.model

data class Replica(
    val hideFitToWidthButtonPhone: Boolean? = null,
    val imageWidth: Int? = null,
    val imageWidthLow: Int? = null,
    val isLocked: Boolean? = null,
    val isLockedOld: Boolean? = null,
    val name: String? = null,
    val pubGuid: String? = null
)
