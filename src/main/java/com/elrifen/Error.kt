/*
 * Defines a closed set of error cases: three singleton objects carry no detail, while four data
 * classes each carry a message string.
 */
package com.elrifen

sealed class Error {
    data object NoNetworkConnectionError : Error()

    data class InternalError(val message: String) : Error()

    data class InteractionRetrievalError(val message: String) : Error()

    data class UnsupportedAndroidAPI(val message: String) : Error()

    data class InvalidParameters(val message: String) : Error()

    data object NotEnabled : Error()

    data object AlreadyEnabled : Error()
}
