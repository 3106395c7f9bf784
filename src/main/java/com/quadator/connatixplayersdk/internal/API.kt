/*
 * Maps each player type to the script path of its enum constant and appends the customer id as the
 * cid query parameter.
 */
package com.quadator.connatixplayersdk.internal

import com.quadator.connatixplayersdk.external.PlayerType

internal enum class API(val path: String) {
    elements(path = "//cdn.example/video.player.omid.js"),
    playspace(path = "//cdn.example/video.playspace.omid.js");

    companion object {
        /**
         * For example, ELEMENTS with customer id 42 yields the elements path followed by ?cid=42.
         */
        fun apiPathForPlayerType(type: PlayerType, customerId: String): String {
            return when (type) {
                PlayerType.ELEMENTS -> elements.path + "?cid=$customerId"
                PlayerType.PLAYSPACE -> playspace.path + "?cid=$customerId"
            }
        }
    }
}
