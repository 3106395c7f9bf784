/*
 * Holds the state of one settings row: Int icon, title and description values, toggle flags, and
 * optional toggle and custom-text callbacks.
 */
package com.sollario.readerui.component.model

open class SettingItem {
    var mIcon = 0
    var mTitle = 0
    var mDescription = 0
    var isToggleSwitch = false
    var isToggled = false
    var showNextArrow = true
    var toggleSwitchAction: ((Boolean)->Unit?)? = null
    var customTextGetter: (()->String?)? = null
    var isCustomText = false
    var mId = 0

}
