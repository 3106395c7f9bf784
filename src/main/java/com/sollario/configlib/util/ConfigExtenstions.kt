/*
 * Copies an org.json array into a List and an object's entries into a HashMap, casting each value
 * to the caller's type parameters.
 */
package com.sollario.configlib.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun <T> JSONArray.convertToList(): List<T>
{
    val mutArray = ArrayList<T>()
    val count = this.length();
    if (count == 0) return emptyList()
    for (i in 0..count -1) {
        // Because of generic erasure this cast is unchecked, so a wrong T fails only later, where
        // the elements are used.
        @Suppress("UNCHECKED_CAST")
        (mutArray.add(get(i) as T))
    }
    mutArray.trimToSize()
    return mutArray
}

@Throws(JSONException::class)
fun <S,T> JSONObject.convertToMap(): HashMap<S,T>
{
    val tempMap = kotlin.collections.HashMap<S,T>();
    this.keys().forEach { key ->
        @Suppress("UNCHECKED_CAST")
        (get(key)?.let { value -> tempMap.put(key as S, value as T) })
    }
    return tempMap;
}
