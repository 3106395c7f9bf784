/*
 * Serializable game header with home and away teams, start time and description, all optional.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Header(var home: HeaderTeam? = null, var away: HeaderTeam? = null, var startTime: Long? = null, var description: String? = null) : Serializable
