// Stand-in for the logging library beside Payload: writes each message to android.util.Log under the payload's tag
// (Payload.TAG when there is no payload; "Logger" when the payload's tag is null), with the payload's error if any.
package com.mivavik.logger

import android.util.Log

object Logger {
    @JvmStatic
    @JvmOverloads
    fun d(message: String?, payload: Payload? = null) {
        Log.d(tagOf(payload), message.orEmpty(), payload?.error)
    }

    @JvmStatic
    @JvmOverloads
    fun e(message: String?, payload: Payload? = null) {
        Log.e(tagOf(payload), message.orEmpty(), payload?.error)
    }

    private fun tagOf(payload: Payload?): String = payload?.tag ?: Payload.TAG
}
