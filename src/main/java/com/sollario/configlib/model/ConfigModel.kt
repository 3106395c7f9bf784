package com.sollario.configlib.model

import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules

/**
 * The app config: one field per section of the config JSON (see ConfigParser). styling is not in
 * the JSON; SdkManager fills it with the default styling. toolbar holds a toolbar set built
 * outside the JSON (the bundled toolbar file).
 */
data class ConfigModel(
    var app: App? = null,
    var advertising: Map<String, Any>? = null,
    var archive: List<Archive>? = null,
    var cache: String? = null,
    var editionRules: PSConfigEditionRules? = null,
    var editions: List<Edition>? = null,
    var fonts: Fonts? = null,
    var footer: Toolbar? = null,
    var header: Toolbar? = null,
    var id: String? = null,
    var kiosk: Map<String, Any>? = null,
    var masthead: Map<String, Any>? = null,
    var menu: Menu? = null,
    var portalSettings: PortalSettings? = null,
    var replica: Replica? = null,
    var sections: List<Map<String, Any>>? = null,
    var settings: Settings? = null,
    var tabs: List<Tab>? = null,
    var subscriptionsConfig: SubscriptionsConfig? = null,
    var toolbar: Toolbar? = null,
    var styling: AppStyle? = null
)
