/*
 * Mutable holder for an article's share details. Every field is nullable and null by default, and
 * as a data class it compares by value and supports copy.
 */
package com.sollario.timessdk.util

data class ReaderShare(
    var headline:String? = null,
    var shareLink:String? = null,
    var section:String? = null,
    var uniqueId:String? = null,
    var entitlements: String? = null,
    var byline: String? = null,
    var date: String? = null,
    var pageNum: String? = null,
    var archiveName: String? = null,
    var editionName: String? = null,
    var directConversion: String? = null
) {
}
