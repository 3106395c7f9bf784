package com.main.paywall.util

import android.net.Uri

/**
 * The host of a URL without its "www." ("https://www.example.com/a" gives "example.com"); the
 * string itself when it has no host.
 */
fun extractDomain(url: String): String {
    val host = Uri.parse(url).host ?: return url
    return host.removePrefix("www.")
}
