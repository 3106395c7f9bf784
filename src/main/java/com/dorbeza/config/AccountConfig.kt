/*
 * Two account feature flags, each false by default.
 */
package com.dorbeza.config

class AccountConfig {
    val sWGEnabled: Boolean = false
    val CEP_Enabled: Boolean = false
}
