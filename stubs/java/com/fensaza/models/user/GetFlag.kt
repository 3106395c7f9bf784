// Stand-in for the feature-flag SDK (its servers can't be had here; stubs.server.SdkServer serves its settings and events). The result of evaluating a flag for a user: whether it is on and the variables of the variations the user got.
package com.fensaza.models.user

import com.fensaza.models.Variation
import featureflags.EnumValueResolver
import featureflags.EnumValues

class GetFlag(private val enabled: Boolean, private val variables: List<Variation.Variable>) {
    fun isEnabled(): Boolean = enabled

    /**
     * The variable's value in its declared type; defaultValue when the flag is off, the variable is absent or its
     * value doesn't read as that type.
     */
    fun getVariable(key: String, defaultValue: Any?): Any? {
        if (!enabled) return defaultValue
        val variable = variables.lastOrNull { it.key == key } ?: return defaultValue
        val value = variable.value ?: return defaultValue
        return try {
            when (EnumValueResolver().fromValue(variable.type ?: EnumValues.STRING.value)) {
                EnumValues.BOOLEAN -> value as? Boolean ?: value.toString().toBooleanStrict()
                EnumValues.INTEGER -> (value as? Number)?.toInt() ?: value.toString().toInt()
                EnumValues.DOUBLE -> (value as? Number)?.toDouble() ?: value.toString().toDouble()
                EnumValues.STRING -> value.toString()
                EnumValues.JSON -> value
            }
        } catch (e: IllegalArgumentException) {
            defaultValue
        }
    }
}
