/*
 * Data class holding a single nullable Int, defaultPlatform, compared by value.
 */
package com.sollario.configlib.model

data class EditionX(val defaultPlatform: Int?)
