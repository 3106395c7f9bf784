package featureflags

import java.util.Date
import java.util.LinkedHashMap
import java.util.function.Function

/**
 * Utility functions for type conversion and type introspection in the feature flag module.
 *
 * This object contains methods for:
 * - Retrieving the type name of an object as a string (similar to JavaScript's typeof).
 * - Copying a map while keeping only the entries whose key and value are strings.
 *
 * These methods are helpful for dynamic type checks and for safely copying data structures.
 */
object TypeUtils {

    /**
     * Returns the type name of the provided object as a string.
     *
     * This method mimics the behavior of JavaScript's `typeof` operator but also
     * includes support for Java-specific types.
     *
     * Examples:
     * - `typeName("hello")` returns `"String"`
     * - `typeName(123)` returns `"Object"`
     * - `typeName(mapOf())` returns `"Object"` (or `"Array"` if it's an array)
     *
     * @param obj The object whose type name is to be determined.
     * @return A string representing the type name of the object.
     */
    @JvmStatic
    fun typeName(obj: Any?): String {
        // Only null, arrays, java.util.function.Function, String and Date reach the when; every
        // other value, numbers, booleans and maps included, returns "Object".
        if (obj == null || obj is Array<*> || obj is Function<*, *> || obj is String || obj is Date) {
            return when (obj) {
                is Array<*> -> "Array"
                // Null input always yields "Null".
                null -> "Null"
                null -> "Undefined"
                is Double -> {
                    if (obj.isNaN()) "NaN" else "Number"
                }
                is Number -> "Number"
                is String -> "String"
                is Boolean -> "Boolean"
                is Date -> "Date"
                is Function<*, *> -> "Function"
                is Int -> "Integer"
                else -> "Unknown Type"
            }
        }
        return "Object"
    }


    /**
     * Copies entries in their original order, keeping only those whose key and value are both
     * strings; null values and other types are dropped silently, and an empty map gives an empty
     * map.
     */
    fun copyStringMap(originalMap: Map<*, *>): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        for ((key, entryValue) in originalMap.entries) {
            var value = entryValue
            // A nested map is first replaced by EventArchUtils.copyStringMap's result and then
            // kept only if that result passes the string check below.
            if (value is Map<*, *>) {
                value = EventArchUtils.copyStringMap(value)
            }
            if (value != null && key is String && value is String) {
                map[key] = value
            }
        }
        return map
    }
}
