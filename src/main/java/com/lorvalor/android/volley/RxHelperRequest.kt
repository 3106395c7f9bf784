/*
 * Request base class that records whether the response came from cache and whether it finished as
 * not modified, then calls the subclass hook.
 */
package com.lorvalor.android.volley

abstract class RxHelperRequest<T>(
    method: Int,
    url: String,
    errorListener: Response.ErrorListener?
) : Request<T>(method, url, errorListener) {

    var isCacheHit = false
        private set

    var isNotModified = false
        private set

    protected abstract fun onComplete()

    override fun addMarker(tag: String?) {
        if (CACHE_HIT == tag) {
            isCacheHit = true
        }
        super.addMarker(tag)
    }

    override fun finish(tag: String?) {
        isNotModified = NOT_MODIFIED == tag
        super.finish(tag)
        // This runs after super.finish, so subclasses see both flags already set.
        onComplete()
    }
}
