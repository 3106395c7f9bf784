package com.selrator.config

/**
 * The base of the token the web view adds to its URLs.
 */
class WebviewToken {
    var webviewSessionBaseToken: Int = 0
}
