/*
 * One name-to-number entry that AdsUtil's position lookups scan.
 */
package com.evrerel.adsinf

class PositionsMappings {
    var key: String? = null
        private set
    var value: Int = 0
        private set
    var posToSend: String? = null
        private set
}
