package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * One play of a game: a score line (period and the teams' scores after it) with its time, its text and the team
 * ("home" or "away") it belongs to.
 */
class Update(line: String? = null, home: String? = null, away: String? = null,
             var time: String? = null,
             var text: String? = null,
             var team: String? = null) : Score(line, home, away), Serializable
