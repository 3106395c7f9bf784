package com.sollario.configlib.model

/**
 * The consent provider's ids: from the config's "cmpconsent", else from the cmp_* resources.
 */
data class CmpConsent(
    val accountId: String? = null,
    val ccpaPmId: String? = null,
    val gdprPmId: String? = null,
    val usnatPmId: String? = null,
    val pmId: String? = null,
    val propertyId: String? = null,
    val propertyName: String? = null
)
