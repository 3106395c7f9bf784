/*
 * Mutable, Java-serializable record of one sports game, built from nested team, header, recap,
 * update and box-score models.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * Every field except winner is nullable and defaults to null, so a no-argument instance is valid.
 */
data class SportsGame(var name: String? = null,
                      var status: GameStatus? = null,
                      var sport: String? = null,
                      var teams: Teams? = null,
                      var header: Header? = null,
                      var live: LiveRecap? = null,
                      var recap: LiveRecap? = null,
                      var summary: MutableList<Update>? = null,
                      var box: BoxScore? = null,
                      var winner: String = ""
) : Serializable
