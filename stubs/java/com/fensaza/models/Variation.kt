// Stand-in for the feature-flag SDK (its servers can't be had here; stubs.server.SdkServer serves its settings and events). A variation of a rule: its share of the traffic (weight, in percent) and the flag variables it sets.
package com.fensaza.models

class Variation {
    var id: Int = 0
    var name: String? = null
    var weight: Double = 0.0
    var variables: List<Variable> = emptyList()

    class Variable {
        var key: String? = null
        var type: String? = null
        var value: Any? = null
    }
}
