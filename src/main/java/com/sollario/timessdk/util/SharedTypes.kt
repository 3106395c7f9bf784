package com.sollario.timessdk.util

/**
 * What a share message is made for: an article or a page of the reader.
 */
enum class SharedTypes {
    ARTICLE, PAGE
}
