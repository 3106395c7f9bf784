/*
 * Stat-line kinds keyed by their JSON type string.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

enum class StatType(val statType: String) : Serializable {
    BASKETBALL("Basketball"),
    BATTING("Batting"),
    PITCHING("Pitching"),
    PASSING("Passing"),
    RUSHING("Rushing"),
    RECEIVING("Receiving"),
    EMPTY("emptyString");

    companion object {
        /**
         * Exact, case-sensitive match or null; a missing type arrives as "emptyString" and
         * resolves to EMPTY.
         */
        fun get(statType: String): StatType? {
            return StatType.values().filter { it.statType == statType }.firstOrNull()
        }
    }
}
