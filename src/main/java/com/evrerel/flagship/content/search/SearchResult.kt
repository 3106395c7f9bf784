/*
 * Pairs a search's total count with its result items, which may be null.
 */
package com.evrerel.flagship.content.search

data class SearchResult(
    val total: Int,
    val items: List<SearchResultItem>?
)
