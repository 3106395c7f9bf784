package com.evrerel.flagship.features.viewModel

import java.io.Serializable

/** A game of the app config's games list. */
data class GameModel(
    val gameTitle: String = "",
    val gameDescription: String? = null,
    val gameImage: String? = null,
    val gameUrl: String? = null
) : Serializable
