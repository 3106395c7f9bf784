package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * Score data object
 */
open class Score(var line: String?, var home: String?,
                 var away: String?) : Serializable {
}
