package com.evrerel.flagship.features.articles.liveblog

/** The URLs of the articles that carry a live blog, whose pages are polled. */
object LiveBlogDataUtils {
    private val liveBlogArticleUrls: MutableList<String> = mutableListOf()

    fun getLiveBlogArticleUrls(): MutableList<String> = liveBlogArticleUrls
}
