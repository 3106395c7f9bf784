/*
 * Notification options; only actionsBeforeAlert has a public setter.
 */
package com.selrator.config

class Notifications {
    var autoSubscribeTopics: List<String>? = null
        private set
    var alertSettingsOnTop: Boolean = false
        private set

    var actionsBeforeAlert: Int = 0
}
