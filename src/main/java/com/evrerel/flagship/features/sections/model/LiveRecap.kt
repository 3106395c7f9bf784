package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * The live or recap part of a game: line scores by period, recent updates, stat leaders and scoring recap per team,
 * match stats per team and the game recap (win, loss and save).
 */
data class LiveRecap(var scores: List<Score>? = null,
                     var updates: List<Update>? = null,
                     var leaders: Scoring? = null,
                     var scoring: Scoring? = null,
                     var match: MatchStats? = null,
                     var game: List<Leader>? = null) : Serializable
