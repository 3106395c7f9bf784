// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). Where the player page puts its script: at the end of the head or of the body.
package com.quadator.connatixplayersdk.internal.models

internal enum class Mode {
    scriptInHeader, scriptInBody
}
