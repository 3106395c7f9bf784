/*
 * Holds a site-service configuration (version, id and the Section children) and turns its direct
 * children into WPSection lists. Both lists are built on first access and cached in separate
 * fields: one prefers sectionNavName as the title, and the other always uses sectionName.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.flagship.features.sections.model.Section as WPSection
import java.io.Serializable

class SiteServiceConfig(val version: Int,
                        @SerializedName("id") val sectionId: String,
                        @SerializedName("children") val sections: List<Section>)
    : BaseConfig(), Serializable {


    private fun extractSections(from: List<Section>?, to: MutableList<WPSection>, useNavName: Boolean): List<WPSection> {

        if (null == from) return to

        for (section in from) {
            // Falls back to sectionName when nav names are not wanted or the section has none.
            val title = if (useNavName && null != section.sectionNavName) section.sectionNavName else section.sectionName
            to.add(WPSection(section.sectionPath, title))
        }

        return to
    }

    private var sectionsCache: List<WPSection>? = null
    private var topSectionsCache: List<WPSection>? = null
    val topNavSections: List<WPSection>
        get() = sectionsCache ?: extractSections(sections, ArrayList(), true).apply { sectionsCache = this }
    val topSections: List<WPSection>
        get() = topSectionsCache ?: extractSections(sections, ArrayList(), false).apply { topSectionsCache = this }
}
