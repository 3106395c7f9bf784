// Stand-in for the profile SDK's result callback (the SDK itself can't be had here).
package com.elrifen

interface Callback {
    fun onSuccess()

    fun onError(error: Error)
}
