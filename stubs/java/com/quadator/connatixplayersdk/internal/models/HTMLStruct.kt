// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). The parts the player page is assembled from.
package com.quadator.connatixplayersdk.internal.models

internal data class HTMLStruct(
    val headerContent: String,
    val bodyContent: String,
    val script: String,
    val mode: Mode
)
