/*
 * Compares a cached page layout with a fetched one and walks its region tree, recursing into
 * Containers. Feature children that are FeatureItems with an article, video or blog link yield
 * link or media URLs. isUpdated joins the date test with the checksum test.
 */
package com.evrerel.flagship.features.sections.model

import java.text.DateFormat
import java.text.ParseException

/**
 * True when either page is null, so a missing side counts as changed.
 */
fun PageBuilderAPIResponse?.checkSumWasChanged(oldPage: PageBuilderAPIResponse?) =
    if (oldPage != null && this != null) !oldPage.checksum.equals(checksum)
    else true


/**
 * Appends in depth-first order, keeps duplicates and skips null item lists.
 */
fun extractFeatures(items: List<Item>?, features: MutableList<String>) {
    items?.forEach {
        if (it is Container) {
            extractFeatures(it.items, features)
        } else if (it is Feature) {
            it.items.forEach {
                if (it is FeatureItem && isValidArticlesListType(it.link?.type)) {
                    val url = it.link?.url
                    if (!url.isNullOrEmpty()) {
                        features.add(url!!)
                    }
                }
            }
        }
    }
}

/**
 * Filters on the link type exactly as extractFeatures does, but collects the media URL instead.
 */
fun MutableList<String>.extractImages(items: List<Item>?) {
    items?.forEach {
        if (it is Container) {
            extractImages(it.items)
        } else if (it is Feature) {
            it.items.forEach {
                if (it is FeatureItem && isValidArticlesListType(it.link?.type)) {
                    val url = it.media?.url
                    if (!url.isNullOrEmpty()) {
                        add(url!!)
                    }
                }
            }
        }
    }
}

/**
 * Keeps items that are both Feature and PopupItem; children of a Feature are not searched.
 */
private fun findPopup(items: List<Item>?, popups: MutableList<Feature>) {
    items?.forEach {
        if (it is Container) {
            findPopup(it.items, popups)
        } else if (it is Feature && it is PopupItem) {
            popups.add(it)
        }
    }
}

fun PageBuilderAPIResponse.findPopup(): List<Feature> {
    val list = mutableListOf<Feature>()
    // Resolves to the private two-argument overload.
    findPopup(regionsContainer.regions, list)
    return list
}

fun PageBuilderAPIResponse?.hasChanges(newLayout: PageBuilderAPIResponse?): Int {
    if (newLayout != null && this != null) {
        val links = mutableListOf<String>()
        extractFeatures(regionsContainer.regions, links)
        val newLinks = mutableListOf<String>()
        extractFeatures(newLayout.regionsContainer.regions, newLinks)
        // minus drops every entry equal to an old link, so old [a, b] and new [b, c, c] give 2.
        return newLinks.minus(links).size
    }
    return 0

}


fun isValidArticlesListType(linkType: LinkType?) = when (linkType) {
    LinkType.ARTICLE, LinkType.VIDEO, LinkType.BLOG -> true
    else -> false
}

@Throws(ParseException::class)
fun PageBuilderAPIResponse?.isModifiedSince(oldPage: PageBuilderAPIResponse?, dateFormat: DateFormat): Boolean {
    // With no old page the result is true; if the old page exists but the receiver is null, the
    // result is false.
    if (oldPage != null && oldPage.lastModified!= null) {
        return if (this != null && this.lastModified != null) {
            // A string the format can't parse throws ParseException.
            val lastModified = dateFormat.parse(oldPage.lastModified)
            dateFormat.parse(this.lastModified).after(lastModified)
        } else false
    }
    return true
}

@Throws(ParseException::class)
fun PageBuilderAPIResponse?.isUpdated(oldPage: PageBuilderAPIResponse?, dateFormat: DateFormat) =
        isModifiedSince(oldPage, dateFormat) || checkSumWasChanged(oldPage)
