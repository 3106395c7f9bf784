package com.evrerel.flagship.features.sections.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Chooses the class of a feature entry: an ad (it has "ad" or "ad_properties"), a scoreboard (it has "event_id"),
 * a live image (it has "screenshot_info"), a medal table (it has "medals"); anything else is a FeatureItem.
 */
class BaseFeatureItemDeserializer : JsonDeserializer<BaseFeatureItem> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BaseFeatureItem? {
        if (json == null || !json.isJsonObject || context == null) {
            return null
        }
        val obj = json as JsonObject
        val type: Class<out BaseFeatureItem> = when {
            obj.has("ad") || obj.has("ad_properties") -> AdItem::class.java
            obj.has("event_id") -> ScoreboardFeatureItem::class.java
            obj.has("screenshot_info") -> LiveImageFeatureItem::class.java
            obj.has("medals") -> OlympicsMedalsFeatureItem::class.java
            else -> FeatureItem::class.java
        }
        return context.deserialize(json, type)
    }
}
