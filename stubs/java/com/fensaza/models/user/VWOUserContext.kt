// Stand-in for the feature-flag SDK (its servers can't be had here; stubs.server.SdkServer serves its settings and events). The user a flag is evaluated or an event tracked for.
package com.fensaza.models.user

class VWOUserContext {
    var id: String = ""
    var customVariables: MutableMap<String, Any> = HashMap()
}
