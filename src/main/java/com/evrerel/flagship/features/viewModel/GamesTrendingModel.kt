package com.evrerel.flagship.features.viewModel

import java.io.Serializable

/** The app config's games entry of the trending bar: whether it shows, and its title. */
data class GamesTrendingModel(
    val isEnabled: Boolean = false,
    val title: String? = null
) : Serializable
