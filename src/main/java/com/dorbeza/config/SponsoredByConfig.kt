/*
 * Sponsorship settings, disabled by default, with a nullable name, target URL and section path.
 */
package com.dorbeza.config

class SponsoredByConfig {
    val enabled: Boolean = false
    val sponsorName: String? = null
    val targetURL: String? = null
    val sectionPath: String? = null
}
