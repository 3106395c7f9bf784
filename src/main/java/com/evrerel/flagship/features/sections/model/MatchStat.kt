package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * One team stat of a match, e.g. name "Shots", value "12".
 */
data class MatchStat(var name: String? = null, var value: String? = null) : Serializable

/**
 * The match stats of both teams.
 */
data class MatchStats(var home: List<MatchStat>? = null, var away: List<MatchStat>? = null) : Serializable
