/*
 * Helpers for parsed content: capitalizeWords title-cases the start of each space-separated word,
 * and getMediaUrls collects image URLs from a NativeContent's items.
 */
@file:JvmName("ModelHelper")

package com.evrerel.flagship.json

/**
 * Only a plain space starts a new word, so tabs and newlines do not. Other letters keep their
 * case: "hello  wORLD" gives "Hello  WORLD". A null input returns null.
 */
fun capitalizeWords(str: String?): String? {
    if (str == null) return null
    val buffer = StringBuffer(str.length)
    var capitalizeNext = true
    for (c in str) {
        if (c == ' ') {
            capitalizeNext = true
        } else if (capitalizeNext) {
            buffer.append(Character.toTitleCase(c))
            capitalizeNext = false
            // Skips the append below so the title-cased character is not added a second time.
            continue
        }
        buffer.append(c)
    }
    return buffer.toString()
}

/**
 * A null items array gives an empty list. Gallery images that are null are skipped, and item types
 * not listed add nothing.
 */
fun NativeContent.getMediaUrls(): List<String> {
    val contentItems = items ?: return emptyList()
    val urls = ArrayList<String>(contentItems.size)
    for (item in contentItems) {
        when (item) {
            is BaseImageItem -> item.imageURL?.let { urls.add(it) }
            is GalleryItem -> urls.addAll(item.images?.filterNotNull()?.map {
                it.imageURL } ?: emptyList())
            is VideoContent -> item.imageURL?.let { urls.add(it) }
            is InstagramItem -> item.imageURL?.let { urls.add(it) }
        }
    }
    return urls
}
