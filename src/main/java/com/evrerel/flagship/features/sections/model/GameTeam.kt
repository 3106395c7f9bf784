/*
 * Serializable team identity made of a nullable location, name and abbreviation.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class GameTeam(var location: String? = null, var name: String? = null, var abbrev: String? = null) : Serializable
