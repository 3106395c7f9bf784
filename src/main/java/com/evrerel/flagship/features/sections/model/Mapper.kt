package com.evrerel.flagship.features.sections.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The Gson that reads page-builder JSON: page items by item_type, feature entries by their keys. */
object Mapper {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Item::class.java, ItemDeserializer())
        .registerTypeAdapter(BaseFeatureItem::class.java, BaseFeatureItemDeserializer())
        .create()
}
