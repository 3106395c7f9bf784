package com.evrerel.flagship.features.sections.model

/**
 * ScoreFooter data object
 */
class ScoreFooter(var awayScore: String?, var homeScore: String?) : Score(null, null, null)
