/*
 * Implements drag-down-to-dismiss for an activity whose root view follows the finger. install must
 * run first because it fills the lateinit fields; after that the host passes touch events to
 * dispatchTouchEvent. A downward drag past a small threshold moves the root view and fades a dark
 * window background. Releasing beyond a third of the screen height animates the view off screen
 * and finishes the activity; otherwise the view snaps back to the top.
 */
package com.evrerel.flagship.sliding

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View

@Suppress("unused")
class PullDownDelegate {

    /**
     * Measured in pixels, the unit of MotionEvent coordinates.
     */
    private val GESTURE_THRESHOLD = 10
    private lateinit var activity: PullDownActivity
    private lateinit var root: View
    private lateinit var screenSize: Point
    private lateinit var windowScrim: ColorDrawable
    private var isSliding = false
    private var startX = 0F
    private var startY = 0F

    fun install(activity: PullDownActivity, root: View) {
        val hostActivity = activity as Activity
        this.root = root
        this.activity = activity

        val mScreenSize = Point()
        hostActivity.windowManager.defaultDisplay.getSize(mScreenSize)
        this.screenSize = mScreenSize

        setStatusBarColor(Color.BLACK)

        // The scrim starts fully transparent, and updateScrim raises its alpha as the root view
        // nears the top.
        windowScrim = ColorDrawable(Color.argb(224, 0, 0, 0))
        windowScrim.alpha = 0
        hostActivity.window.setBackgroundDrawable(windowScrim)
    }

    private fun closeDownAndDismiss() {
        setStatusBarColor(Color.TRANSPARENT)
        // Slides the root view from its current y to the screen's bottom edge over 100 ms,
        // refreshing the scrim on each frame.
        val translation = ObjectAnimator.ofFloat(root, "y", root.y, screenSize.y.toFloat())
        translation.duration = 100

        translation.addUpdateListener { updateScrim() }
        translation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The final position is set again, so the scrim is computed for a fully hidden
                // view, giving alpha 0.
                root.y = screenSize.y.toFloat()
                updateScrim()
                (activity as Activity).finish()
            }

            override fun onAnimationCancel(animation: Animator) {
                updateScrim()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        translation.start()
    }

    private fun abs(abs: Float): Float {
        return if (abs >= 0) abs else -abs
    }

    private fun setStatusBarColor(color: Int) {
        (activity as Activity).window.statusBarColor = color
    }

    private fun updateScrim() {
        val position = root.y
        // On a 2000 px screen with the view at y = 1000, percentage is 127.5, which truncates to
        // 127 and gives alpha 128; at y = 0 the alpha is 255.
        val percentage = position / screenSize.y * 255F
        windowScrim.alpha = 255 - percentage.toInt()
    }

    /**
     * Accepts a move only when horizontal drift stays within the threshold and the finger has
     * moved down by more than it.
     */
    private fun shouldHandle(startX: Float, startY: Float, ev: MotionEvent): Boolean {
        if (abs(startX - ev.x) > GESTURE_THRESHOLD) {
            return false
        }
        return ev.y - startY > GESTURE_THRESHOLD
    }

    private fun shouldClose(deltaY: Float): Boolean {
        // Uses integer division, so on a 2000 px screen the drag must exceed 666 px.
        return deltaY > screenSize.y / 3
    }

    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // && binds tighter than ||, so once sliding has begun every move continues it
                // regardless of the threshold or canSlideDown.
                if (shouldHandle(startX, startY, ev) && activity.canSlideDown() || isSliding) {
                    var handled = false
                    if (!isSliding) {
                        isSliding = true
                        activity.onSlidingStarted()
                        // cancel the gesture for the underlying views
                        ev.action = MotionEvent.ACTION_CANCEL
                    } else {
                        handled = true
                    }
                    // Clamped at 0 so dragging above the start point cannot lift the view past the
                    // top.
                    root.y = Math.max(0F, (ev.y - startY))
                    updateScrim()
                    return handled
                }
                return false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                var handled = false
                if (isSliding) {
                    isSliding = false
                    activity.onSlidingFinished()
                    if (shouldClose(ev.y - startY)) {
                        closeDownAndDismiss()
                    } else {
                        root.y = 0F
                    }
                    handled = true
                }
                startX = 0F
                startY = 0F
                return handled
            }
        }
        return false
    }
}
