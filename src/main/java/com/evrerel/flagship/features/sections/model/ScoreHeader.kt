package com.evrerel.flagship.features.sections.model

/**
 * ScoreHeader data object
 */
class ScoreHeader(var awayAbbrev: String?, var homeAbbrev: String?) : Score(null, null, null)
