package featureflags

import com.google.gson.JsonElement

import java.util.Locale
import java.util.regex.Pattern

/**
 * Utility object for string matching and basic helpers used by the rule engine.
 */
object StringMatchers {

    /** Strip surrounding quotes/whitespace from a value's string form. */
    fun toTrimmedString(value: Any?): String? {
        if (value == null) return null
        val raw = value.toString()
        // Removes at most one leading and one trailing double quote, then trims control characters
        // and spaces; "\" a \"" becomes "a".
        val noQuotes = raw.replace(Regex("^\"|\"$"), "")
        return noQuotes.trim { it <= ' ' }
    }

    /** Get first entry (key -> value) of a Gson JsonElement; throws when it is not a non-empty object. */
    fun firstEntry(node: JsonElement): Map.Entry<String, JsonElement> {
        // A non-object or an empty object makes next() throw NoSuchElementException.
        return (if (node.isJsonObject) {
            node.asJsonObject.entrySet().iterator()
        } else {
            emptyMap<String, JsonElement>().entries.iterator()
        }).next()
    }

    /** Lightweight regex test: true when the pattern is found anywhere in the input. */
    fun regexMatches(input: String, pattern: String): Boolean {
        return try {
            val rx = Pattern.compile(pattern)
            // find() accepts a match anywhere, so "b" matches "abc"; an invalid pattern returns
            // false.
            rx.matcher(input).find()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Matches any expected values against the actual custom variable map.
     * Supports wildcard patterns prefixed with wildcard(...).
     */
    fun matchesAnyExpected(
        expectedMap: Map<String, List<String>>,
        actualMap: Map<String, String>
    ): Boolean {
        // Only keys present in both maps are checked; the first match returns true, and empty maps
        // give false.
        for (key in actualMap.keys) {
            if (!expectedMap.containsKey(key)) continue
            val values = expectedMap[key]!!.map { it.lowercase() }
            val actual = actualMap[key]!!

            for (candidate in values) {
                if (candidate.startsWith("wildcard(") && candidate.endsWith(")")) {
                    // Skips the 9-character "wildcard(" prefix; "wildcard(ab*)" becomes the
                    // pattern "ab.*".
                    val wildcardValue = candidate.substring(9, candidate.length - 1)
                    // Only "*" is translated; other characters pass to the regex as written, and
                    // the whole untrimmed actual value must match.
                    val regex = Pattern.compile(wildcardValue.replace("*", ".*"), Pattern.CASE_INSENSITIVE)
                    if (regex.matcher(actual).matches()) {
                        return true
                    }
                }
            }
            // Lowercased with Locale.ROOT, like the expected values above
            if (values.contains(actual.trim { it <= ' ' }.lowercase(Locale.ROOT))) return true
        }
        return false
    }
}
