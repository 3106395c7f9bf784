/*
 * Lists each player statistic with the JSON key it is stored under, and looks a stat up from that
 * key.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

enum class Stat(val statName: String) : Serializable {
    YARDS("yards"),
    TOUCHDOWNS("touchDowns"),
    LONGEST_GAIN("longestGain"),
    COMPLETIONS("completions"),
    ATTEMPTS("attempts"),
    INTERCEPTIONS("interceptions"),
    CARRIES("carries"),
    RECEPTIONS("receptions"),
    FIELD_GOALS("fieldGoals"),
    MINUTES("minutes"),
    POINTS("points"),
    REBOUNDS("rebounds"),
    ASSISTS("assists"),
    HITS("hits"),
    AT_BATS("atBats"),
    RUNS("runs"),
    HOME_RUN("homeRuns"),
    RUNS_BATTED_IN("runsBattedIn"),
    INNINGS_PITCHED("inningsPitched"),
    EARNED_RUNS("earnedRuns"),
    WALKS("walks"),
    STRIKEOUTS("strikeOuts"),

    EMPTY("emptyString");

    companion object {
        /**
         * Scans values() in declaration order and returns the first exact, case-sensitive match,
         * or null; "homeRuns" gives HOME_RUN, while "homeruns" gives null.
         */
        fun get(statName: String): Stat? {
            for (stat: Stat in values()) {
                if (stat.statName == statName) {
                    return stat
                }
            }
            return null
        }
    }
}
