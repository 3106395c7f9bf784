/*
 * Text, a button action and counters for a what's-new message; show defaults to false and each
 * number to zero.
 */
package com.dorbeza.config

class WhatsNewConfig {
    val show: Boolean = false
    val version: Int = 0
    val title: String? = null
    val body: String? = null
    val primaryButtonText: String? = null
    val primaryButtonAction: String? = null
    val frequency: Int = 0
    val maxLimit: Int = 0
}
