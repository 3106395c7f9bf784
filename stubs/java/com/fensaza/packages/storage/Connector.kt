// Stand-in for the feature-flag SDK (its servers can't be had here; stubs.server.SdkServer serves its settings and events). Where the SDK keeps each user's decision for a flag, so a user stays in the variation first given.
package com.fensaza.packages.storage

abstract class Connector {
    abstract fun get(featureKey: String, userId: String): Any?

    abstract fun set(data: Map<String, Any?>)
}
