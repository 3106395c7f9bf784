/*
 * Serializable box score holding nullable home and away stats lists.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class BoxScore(var home: List<Stats>? = null, var away: List<Stats>? = null) : Serializable
