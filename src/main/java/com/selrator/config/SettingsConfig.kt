package com.selrator.config

/**
 * The settings screen's rows as a config lists them.
 */
class SettingsConfig {
    var settings: List<Setting>? = null
}
