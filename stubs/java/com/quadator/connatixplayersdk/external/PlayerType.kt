// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). The two players the page can render, each with the name of its JavaScript global.
package com.quadator.connatixplayersdk.external

enum class PlayerType(val prefix: String) {
    ELEMENTS("elementsPlayer"),
    PLAYSPACE("playspacePlayer")
}
