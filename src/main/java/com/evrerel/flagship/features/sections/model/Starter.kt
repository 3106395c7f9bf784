/*
 * Serializable record of a starter's name, record and era, each optional.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Starter(var name: String? = null,
                   var record: String? = null,
                   var era: String? = null) : Serializable
