// Stand-in for the feature-flag SDK (its servers can't be had here; stubs.server.SdkServer serves its settings and events). A rule of a flag: its type (featureflags.CampaignTypes), the share of users it takes (traffic, in percent), the
// custom-variable values a user must have (segments; none means everyone) and its variations.
package com.fensaza.models

class Campaign {
    var id: Int = 0
    var type: String? = null
    var key: String = ""
    var name: String? = null
    var ruleKey: String? = null
    var traffic: Double = 100.0
    var segments: Map<String, List<String>> = emptyMap()
    var variations: List<Variation> = emptyList()
}
