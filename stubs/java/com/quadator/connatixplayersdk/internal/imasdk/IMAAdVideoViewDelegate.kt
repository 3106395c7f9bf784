// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). What the ad video view reports to its container.
package com.quadator.connatixplayersdk.internal.imasdk

internal interface IMAAdVideoViewDelegate {
    fun imaAdVideoViewOnStart()

    fun imaAdVideoViewOnPause()

    fun imaAdVideoViewOnResume()

    fun imaAdVideoViewOnComplete()

    fun imaAdVideoViewOnError()
}
