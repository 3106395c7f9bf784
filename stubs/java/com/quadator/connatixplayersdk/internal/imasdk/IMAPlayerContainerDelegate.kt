// Stand-in for the video player SDK's pieces missing beside its internals (the SDK itself can't be had here). The owner of the ad player container, which keeps whether an ad is on screen.
package com.quadator.connatixplayersdk.internal.imasdk

internal interface IMAPlayerContainerDelegate {
    var imaPlayerContainerIsAdDisplayed: Boolean
}
