package com.evrerel.adsinf

import java.io.Serializable

/** An ad size in dp, as the config gives it. */
data class AdDimension(val w: Int, val h: Int) : Serializable
