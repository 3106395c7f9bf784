/*
 * Holds an optional throwable and tag for a log entry. Both setters return the same instance so
 * calls can be chained, and extra builds one in a single call.
 */
package com.mivavik.logger

open class Payload {
    open var error: Throwable? = null
    open var tag: String? = TAG

    open fun withError(e: Throwable?): Payload {
        error = e
        return this
    }

    open fun withTag(tag: String?): Payload {
        this.tag = tag
        return this
    }

    companion object {
        const val TAG = "Logger"
        /**
         * Calling this without a tag leaves tag null rather than TAG, because withTag assigns
         * whatever it receives.
         */
        @JvmStatic
        @JvmOverloads
        fun extra(tag: String? = null, e: Throwable? = null): Payload =
            Payload().withError(e).withTag(tag)
    }
}
