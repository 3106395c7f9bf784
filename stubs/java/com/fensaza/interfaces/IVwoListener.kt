// Stand-in for the feature-flag SDK (its servers can't be had here; stubs.server.SdkServer serves its settings and events).
package com.fensaza.interfaces

interface IVwoListener {
    fun onSuccess(data: Any?)

    fun onFailure(message: String?)
}
