package com.sollario.reader_sdk.component.`object`.content

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.sollario.downloads.components.BaseError
import com.sollario.downloads.components.DownloadErrorHolder

/**
 * The reader's error: why it happened (a [BaseError]), where (the message, usually the reporting
 * class's tag) and the exception underneath, if any.
 */
open class ContentException @JvmOverloads constructor(
    val reason: BaseError?,
    message: String?,
    throwable: Throwable? = null
) : Exception(message) {

    /**
     * The reader's own reasons for a failure.
     */
    enum class Reason(private val userMsg: String) : BaseError {
        EXCEPTION("An unexpected error occurred"),
        FILE_NOT_FOUND("The file could not be found"),
        CONNECTION_ERROR("There was a problem with the connection"),
        INVALID_URL("The address is not valid"),
        INVALID_EDITION("The edition is not valid"),
        ZIP_ERROR("The edition archive could not be read"),
        CANCELLED("The operation was cancelled"),
        PARSE_ERROR("The content could not be read"),
        AUTH_FAILURE("Access was refused");

        var volleyError: VolleyError? = null

        override fun getUserMsg(context: Context?): String = userMsg
    }

    /**
     * The exception underneath; also the cause.
     */
    var internalException: Throwable? = null
        @JvmName("assignInternalException")
        set(value) {
            field = value
            if (value != null && value !== this && cause == null) {
                try {
                    initCause(value)
                } catch (ignored: IllegalStateException) {
                    // cause already set
                }
            }
        }

    init {
        internalException = throwable
    }

    /**
     * What the failure was about, by name: a failed request gives "arg_url" (the address) and,
     * when it had one, "arg_error" (the VolleyError).
     */
    var params: HashMap<String, Any>? = null

    /**
     * A failure with no message: only its reason.
     */
    constructor(reason: BaseError?) : this(reason, null)

    /**
     * The reason, for callers that read it as the error.
     */
    val error: BaseError? get() = reason

    fun setInternalException(value: Throwable?) {
        internalException = value
    }

    /**
     * Where the error was reported (the message given).
     */
    val tag: String? get() = super.message

    /**
     * Where the error was reported (the tag).
     */
    val source: String? get() = tag

    override val message: String
        get() = buildString {
            if (tag != null) append(tag).append(": ")
            append(reason)
            if (internalException != null) append(" (").append(internalException).append(")")
        }

    companion object {
        /**
         * Maps a Volley error to the reader's error: HTTP statuses and connection errors to the
         * download queue's errors, parse and auth failures to a [Reason].
         */
        @JvmStatic
        fun volleyErrorToBaseError(error: VolleyError?): BaseError {
            if (error == null) return Reason.EXCEPTION
            if (error is ParseError) return Reason.PARSE_ERROR
            if (error is AuthFailureError) return Reason.AUTH_FAILURE
            if (error.networkResponse != null || error is NetworkError || error is NoConnectionError
                || error is TimeoutError || error is ServerError) {
                return DownloadErrorHolder.volleyErrorToDownloadError(error)
            }
            return Reason.CONNECTION_ERROR
        }
    }
}
