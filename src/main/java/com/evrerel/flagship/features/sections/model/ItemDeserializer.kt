/*
 * Gson deserializer that turns a section item object into the Item subclass matching its item_type
 * string. It looks the name up in JsonNames and hands matching objects back to Gson's context.
 * Unknown names and any failure during parsing fall back to a Feature parsed by a private Gson
 * instance.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

class ItemDeserializer : JsonDeserializer<Item> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): Item {
        // Without a context, no subclass can be delegated to, so this fails at once rather than
        // falling back.
        if (context == null) {
            throw IllegalStateException("Json serialization context is missing")
        }

        return try {
            // A non-object element, a missing key or a JSON null value throws here, and the catch
            // below turns that into a Feature.
            val jsonName = (json as JsonObject)[ITEM_TYPE].asString
            val type = typeForName(jsonName)

            // For example, "posttv/live-bar" maps to LiveVideoItemPageBuilder, while
            // "dynamic_view" has no entry and becomes a Feature.
            return if (type == null) {
                gson.fromJson(json, Feature::class.java)
            } else {
                context.deserialize(json, type)
            }
        } catch (ex: Exception) {
            // Errors thrown while deserializing the mapped subclass are also swallowed here and
            // yield a Feature.
            gson.fromJson(json, Feature::class.java)
        }
    }

    companion object {
        const val ITEM_TYPE = "item_type"

        /**
         * This Gson does not register ItemDeserializer, so fallback parsing into Feature does not
         * come back through this class.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(BaseFeatureItem::class.java, BaseFeatureItemDeserializer())
            .create()

        /**
         * Keys are ItemType wire names. Several names share one class, for example both live video
         * types and both story list types. STORY_LIST_STORY, AD_STORY_LIST and DYNAMIC have no
         * entry.
         */
        @JvmField
        val JsonNames = hashMapOf(
            ItemType.COLUMN.toString() to Column::class.java,
            ItemType.CHAIN.toString() to Chain::class.java,
            ItemType.BREAKING_NEWS.toString() to BreakingNewsItemPageBuilder::class.java,
            ItemType.LIVE_VIDEO.toString() to LiveVideoItemPageBuilder::class.java,
            ItemType.LIVE_VIDEO_BAR.toString() to LiveVideoItemPageBuilder::class.java,
            ItemType.LIVE_BLOG.toString() to LiveBlogPageBuilder::class.java,
            ItemType.LIVE_IMAGE.toString() to LiveImagePageBuilder::class.java,
            ItemType.BANNER.toString() to Banner::class.java,
            ItemType.AD_BIG_BOX.toString() to BigBoxAdItem::class.java,
            ItemType.AD_NATIVE.toString() to NativeBrandConnectAdItem::class.java,
            ItemType.HOMEPAGE_STORY.toString() to HomepageStory::class.java,
            ItemType.HOMEPAGE_STORY_CARD.toString() to HomepageStoryCard::class.java,
            ItemType.STORY_LIST.toString() to StoryList::class.java,
            ItemType.SUPPRESSED.toString() to Suppressed::class.java,
            ItemType.FEED_METHODE.toString() to StoryList::class.java,
            ItemType.SCOREBOARD.toString() to ScoreboardPageBuilder::class.java,
            ItemType.OLYMPICS_MEDALS.toString() to OlympicsMedalsPageBuilder::class.java
        )

        private fun typeForName(typeString: String): Type? {
            return JsonNames[typeString]
        }
    }
}
