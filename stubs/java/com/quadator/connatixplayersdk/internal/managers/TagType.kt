// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). The HTML tags the page factory writes.
package com.quadator.connatixplayersdk.internal.managers

internal enum class TagType {
    titleTag, h1Tag, pTag, divTag, genericScriptTag, playerScriptTag, renderScriptTag
}
