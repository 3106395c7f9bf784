/*
 * Describes one section by its type, remote URL and file name, each nullable.
 */
package com.dorbeza.config

class SectionConfig {
    val type: String? = null
    val remoteUrl: String? = null
    val fileName: String? = null
}
