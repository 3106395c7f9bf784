package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * Scoring data model
 */
data class Scoring(var home: List<Leader>? = null, var away: List<Leader>? = null) : Serializable
