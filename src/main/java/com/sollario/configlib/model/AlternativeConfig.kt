/*
 * A header's alternative settings for one day, holding its logo.
 */
package com.sollario.configlib.model

data class AlternativeConfig(val headerLogo: String? = null)
