package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * A player's line in a stat category, e.g. type "Points", player "J. Smith", value "31".
 */
data class Leader(var type: String? = null, var player: String? = null, var value: String? = null) : Serializable
