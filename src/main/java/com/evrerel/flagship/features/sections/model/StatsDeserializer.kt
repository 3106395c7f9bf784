/*
 * Gson deserializer that reads a flat JSON object into Stats. The type, name and played keys fill
 * fixed fields first, and the key loop then skips them. Each remaining key that Stat recognises
 * becomes a playerStats entry.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class StatsDeserializer : JsonDeserializer<Stats> {

    companion object {
        const val TYPE = "type"
        const val NAME = "name"
        const val PLAYED = "played"
    }

    /**
     * A null context throws IllegalStateException, and json that is not a JsonObject fails the
     * cast.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Stats {
        when (context) {
            null -> throw IllegalStateException("Json serialization context is missing")
        }

        val obj = json as JsonObject

        var key: String
        val keys = obj.keySet().iterator()

        val type = obj.getString(TYPE) ?: "emptyString"
        val stats = Stats(type = StatType.get(type),
                name = obj.getString(NAME),
                played = obj.getBoolean(PLAYED))

        // Every key other than type/name/played is treated as a player stat
        while (keys.hasNext()) {
            key = keys.next()
            if (key == TYPE || key == NAME || key == PLAYED) {
                continue
            }

            // The map is created at the first non-fixed key even if that key is unknown, so
            // playerStats is null only when no such key exists.
            when (stats.playerStats) {
                null -> stats.playerStats = HashMap()
            }

            val stat = Stat.get(key)
            // Unknown keys and null values are dropped; {"type":"Batting","hits":"2","foo":"x"}
            // yields type BATTING and playerStats {HITS="2"}.
            stat?.let { obj.getString(key)?.let { value -> stats.playerStats!!.put(it, value) } }
        }
        return stats
    }

    /**
     * A missing key gives null, and a non-primitive value throws inside getAsJsonPrimitive and is
     * caught as null.
     */
    private fun JsonObject.getString(prop: String): String? {
        try {
            return this.getAsJsonPrimitive(prop)?.asString ?: null
        } catch (e: Exception) {
            return null
        }
    }

    private fun JsonObject.getBoolean(prop: String): Boolean? {
        try {
            return this.getAsJsonPrimitive(prop)?.asBoolean ?: null
        } catch (e: Exception) {
            return null
        }
    }
}
