/*
 * Small extensions: a null-tolerant substring test against several candidates, and a bulk put of
 * font pairs into a template font map.
 */
package com.sollario.timessdk.util

import com.sollario.configlib.model.Font
import com.sollario.configlib.util.TemplateConsts

fun String?.containsAnyOf(vararg strings: String?): Boolean {
    if (this == null) return false
    for (s in strings)
        // Null candidates are skipped. An empty candidate matches any non-null receiver.
        if (this.contains(s ?: continue))
            return true
    return false
}

fun HashMap<
        TemplateConsts.TemplateFonts,
        Font
        >.insertValues(items: List<
        Pair<
                TemplateConsts.TemplateFonts,
                Font
                >
        >?): HashMap<
        TemplateConsts.TemplateFonts,
        Font
        > {
    items?.forEach {
        // A later pair with the same key overwrites an earlier one. The map is changed in place
        // and returned for chaining.
        this.put(
            it.first,
            it.second
        )
    }
    return this
}
