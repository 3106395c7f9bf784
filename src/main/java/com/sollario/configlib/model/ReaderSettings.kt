/*
 * Styles of the reader's browsers, its loading screen and its helper screens.
 */
package com.sollario.configlib.model

data class ReaderSettings(
    val editionBrowser: StyleSettings? = null,
    val pageBrowser: StyleSettings? = null,
    val bookmarkBrowser: StyleSettings? = null,
    val loadingScreen: ExtendedStyleSettings? = null,
    val helperScreens: ExtendedStyleSettings? = null
) {
    /**
     * Declared outside the constructor, so equals and copy ignore it; it starts as true.
     */
    var useEditionNameLoadingScreen: Boolean = true
}
