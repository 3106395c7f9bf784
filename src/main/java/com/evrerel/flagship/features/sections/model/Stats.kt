/*
 * One player's stat line, with values kept as raw strings keyed by Stat.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Stats(var type: StatType? = null,
            var name: String? = null,
            var played: Boolean? = null,
            var playerStats: HashMap<Stat, String>? = null) : Serializable {

}
