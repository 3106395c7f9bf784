/*
 * Joins a section path and its position with that section's trending items.
 */
package com.evrerel.flagship.features.sections.model

/**
 * Position starts at -1 and is a var, so it can be set after construction.
 */
data class SectionTrendingNews(val sectionPath: String? = "", var sectionPosition: Int? = -1,
    val trendingItems: TrendingItems? = TrendingItems())
