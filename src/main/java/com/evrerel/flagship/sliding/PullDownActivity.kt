package com.evrerel.flagship.sliding

/**
 * An activity that PullDownDelegate can drag down and dismiss: it says when a pull may start (e.g. its content is
 * scrolled to the top) and hears when the drag starts and ends.
 */
interface PullDownActivity {
    fun canSlideDown(): Boolean

    fun onSlidingStarted()

    fun onSlidingFinished()
}
