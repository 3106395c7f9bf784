package com.sollario.configlib.model

/**
 * Alternative header settings keyed by lower-case day of the week.
 */
data class Alternative(val configs: HashMap<String, AlternativeConfig>? = null)
