package com.evrerel.flagship.features

import android.util.Log
import com.evrerel.flagship.features.sections.model.SectionModel
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class TrendingBarHelper {

    companion object {
        @JvmStatic
        val sectionsCached: MutableList<SectionModel> = mutableListOf()

        /**
         * Checks if a specific section is saved in the cached sections.
         *
         * @param sectionPath The path of the section to check.
         * @return True if the section is saved, otherwise false.
         */
        @JvmStatic
        fun isSectionSaved(sectionPath: String): Boolean {
            return try {
                sectionsCached.any { section ->
                    // Check top-level sections
                    section.sectionPath?.contains(sectionPath) == true ||
                            // Check nested children sections
                            section.childrenSections?.any { child ->
                                child.sectionPath?.contains(sectionPath) == true
                            } == true
                }
            } catch (e: Exception) {
                Log.e("isSectionSavedException", e.stackTraceToString())
                false
            }
        }

        /**
         * Saves the provided sections to the cache if they don't already exist.
         *
         * @param sectionsToSave List of sections to save.
         */
        @JvmStatic
        fun saveSections(sectionsToSave: List<SectionModel>?) {
            if (!sectionsToSave.isNullOrEmpty()) {
                sectionsToSave.forEach { section ->
                    if (!sectionsCached.contains(section)) {
                        sectionsCached.add(section)
                    }
                }
            }
        }
    }

    /**
     * Checks if the given URL redirects and returns the redirected URL if it does.
     *
     * @param originalUrl The original URL to check.
     * @return The redirected URL, or null if no redirection occurs or the redirections form a cycle.
     */
    private suspend fun checkForRedirect(originalUrl: String): String? = withContext(Dispatchers.IO) {
        try {
            var currentUrl = originalUrl
            val visited = mutableSetOf(originalUrl)
            var redirectFound = false
            var connection: HttpURLConnection? = null

            while (true) {
                val url = URL(currentUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.instanceFollowRedirects = false

                when (connection.responseCode) {
                    in 300..399 -> {
                        val redirectUrl = connection.getHeaderField("Location")
                        if (redirectUrl == null) {
                            break
                        }

                        currentUrl = when {
                            redirectUrl.startsWith("http") -> redirectUrl
                            else -> URL(url, redirectUrl).toString() // Resolve relative URL
                        }
                        // A redirect back to an address already checked is a cycle: no address ends it
                        if (!visited.add(currentUrl)) {
                            redirectFound = false
                            break
                        }
                        redirectFound = true
                        continue // Check for further redirections
                    }
                    else -> break // Exit loop if no more redirections
                }
            }

            connection?.disconnect()

            return@withContext if (redirectFound) currentUrl else null
        } catch (e: Exception) {
            Log.e("checkForRedirectException", e.stackTraceToString())
            return@withContext null
        }
    }

    /**
     * Blocking wrapper for the suspending checkForRedirect method.
     */
    @Throws(InterruptedException::class)
    fun fetchRedirectUrlBlocking(url: String): String? {
        return runBlocking {
            checkForRedirect(url)
        }
    }

    /**
     * Extracts the domain from the input URL.
     *
     * @param input The URL string.
     * @return The extracted domain name.
     */
    private fun extractDomain(input: String): String {
        val regex = """https?://(www\.)?([^/:]+)""".toRegex()
        return regex.find(input)?.groupValues?.get(2) ?: ""
    }

    /**
     * Extracts the first and last portions of a given path.
     *
     * @param path The path to process.
     * @return The constructed path with first and last segments.
     */
    private fun extractFirstAndLastPortion(path: String): String {
        val splitParts = path.trim(*charArrayOf())
            .split(*charArrayOf())

        val firstPart = splitParts.first()
        val lastPart = splitParts.last()

        return "/$firstPart/$lastPart/"
    }

    /**
     * Extracts the last portion of a given path.
     *
     * @param path The path to process.
     * @return The last segment of the path.
     */
    private fun extractLastPortion(path: String): String {
        val lastPart = path.trim(*charArrayOf())
            .split(*charArrayOf())
            .last()

        return "/$lastPart/"
    }

    /**
     * Extracts and formats the section code from a trending URL.
     *
     * @param trendingUrl The URL of the trending section.
     * @return The formatted section code, or null on failure.
     */
    fun getSectionCode(trendingUrl: String): String? {
        return try {
            val url = if (trendingUrl.last() == '/') trendingUrl else "$trendingUrl/"
            val section = url.substringAfterLast("")
            when {
                section.contains("tag") -> section.replace("/tag/", "/tags/", ignoreCase = true)
                section.contains("location") -> {
                    val fixedSection = section.replace("/location/", "/locations/", ignoreCase = true)
                    extractFirstAndLastPortion(fixedSection)
                }
                else -> extractLastPortion(url)
            }
        } catch (e: Exception) {
            Log.e("getSectionCodeException", e.stackTraceToString())
            null
        }
    }

    /**
     * Retrieves the section name from a given section code.
     *
     * @param sectionCode The section code.
     * @return The section name.
     */
    fun getSectionName(sectionCode: String?): String {
        return try {
            sectionCode?.trimEnd(*charArrayOf())?.substringAfterLast('/') ?: ""
        } catch (e: Exception) {
            Log.e("getSectionNameException", e.stackTraceToString())
            ""
        }
    }

    /**
     * Validates whether the article URL matches the expected app domain pattern.
     *
     * @param articleUrl The URL of the article.
     * @param appDomain The expected app domain.
     * @return True if the URL is valid, otherwise false.
     */
    fun isArticleUrlPatternValid(articleUrl: String, appDomain: String): Boolean {
        return try {
            val expectedDomain = extractDomain(appDomain)
            val providedDomain = extractDomain(articleUrl)

            if (providedDomain != expectedDomain) return false

            val regex = ""
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(articleUrl)
            matcher.matches()
        } catch (e: Exception) {
            Log.e("isArticleUrlFormatValidException", e.stackTraceToString())
            false
        }
    }

    /**
     * Determines if a given web link is external based on predefined domains.
     *
     * @param webLink The web link.
     * @return True if the link is external, otherwise false.
     */
    fun isExternalWebLink(webLink: String): Boolean {
        return try {
            val excludedPrefixes = listOf("https://www", "https://develop", "https://preprod")
            excludedPrefixes.none { webLink.startsWith(it) }
        } catch (e: Exception) {
            Log.e("isExternalWebLinkException", e.stackTraceToString())
            false
        }
    }
}
