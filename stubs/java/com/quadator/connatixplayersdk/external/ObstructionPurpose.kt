// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). Why a view lies over the player (for viewability measurement).
package com.quadator.connatixplayersdk.external

enum class ObstructionPurpose {
    CLOSE_AD, VIDEO_CONTROLS, OTHER, NOT_VISIBLE
}
