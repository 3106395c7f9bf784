/*
 * Loads the sync configuration from a raw JSON resource with Gson and looks up sections by id.
 */
package com.selrator.config

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evrerel.android.commons.config.BaseConfig
import java.io.InputStreamReader

open class SyncConfig : BaseConfig() {
    @SerializedName("sections")
    var sections: List<Section>? = null
        private set
    var version: Int = 0
        private set

    companion object {

        /**
         * Any failure, such as a missing resource or malformed JSON, yields a default SyncConfig
         * with null sections and version 0.
         */
        fun parse(context: Context, resId: Int): SyncConfig {
            return try {
                InputStreamReader(context.resources.openRawResource(resId), Charsets.UTF_8).use { reader ->
                    Gson().fromJson(reader, SyncConfig::class.java)
                }
            } catch (e: Throwable) {
                SyncConfig()
            }
        }

        /**
         * Matches on sectionId only. Returns null when the list is null or nothing matches, and
         * returns the first match when ids repeat.
         */
        fun findSection(section: Section, sections: List<Section>?): Section? {
            return sections?.find { it.sectionId == section.sectionId }
        }

    }
}
