package com.sollario.configlib.model

/**
 * One publication of an archive. isLocked and isLockedOld are the two spellings of the flag in
 * the feed ("isLocked", "islocked").
 */
data class Item(
    val applicationGUID: String? = null,
    val defaultLockstate: Boolean? = null,
    val guid: String? = null,
    val isLocked: Boolean? = null,
    val isLockedOld: Boolean? = null,
    val name: String? = null,
    val type: String? = null,
    val domain: String? = null,
    val datePicker: Boolean? = null,
    val logo: String? = null,
    val trackingName: String? = null,
    val nameOverride: String? = null,
    val coverType: String? = null
)
