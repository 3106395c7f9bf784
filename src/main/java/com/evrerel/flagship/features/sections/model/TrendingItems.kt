package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/** The trending bar of a section: its title and its stories. */
data class TrendingItems(
    val title: String? = null,
    val items: List<TrendingItem>? = null
) : Serializable

/** One story of the trending bar: the text shown and the article it opens. */
data class TrendingItem(
    val text: String? = null,
    val url: String? = null
) : Serializable
