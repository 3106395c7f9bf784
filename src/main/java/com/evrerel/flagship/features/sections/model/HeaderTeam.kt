/*
 * Serializable holder for one team's score, record and starter.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class HeaderTeam(var score : String? = null, var record : String? = null, var starter: Starter? = null) : Serializable
