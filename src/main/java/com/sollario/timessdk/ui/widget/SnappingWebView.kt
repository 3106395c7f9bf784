/*
 * Web view that, when page snapping is on, measures which way and how far its content scrolled
 * horizontally during one touch and hands both to a TouchListener at finger-up so the listener can
 * snap to a page. A scale detector sees every event first, so a pinch during the touch is reported
 * with direction 0. If the listener returns true the up event is consumed; otherwise every event
 * still reaches the base web view.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.observablewebview.PSObservableWebView

import kotlin.math.abs

open class SnappingWebView : PSObservableWebView {

    /**
     * Only when true does onTouchEvent track the scroll and call the listener; when false, events
     * go straight to the base web view.
     */
    open var shouldSnapToPage = false

    /**
     * Fed every non-null event before any other check, so isInProgress stays current even while
     * touches are blocked.
     */
    private val scaleGestureDetector = ScaleGestureDetector(context, CustomOnScaleGestureListener())

    /**
     * scrollX captured at ACTION_DOWN, the baseline for direction and distance at ACTION_UP; reset
     * to 0 once the listener consumes an up event.
     */
    protected open var rawX = 0

    /**
     * Latches true once a pinch is seen during a touch and is cleared at the next ACTION_UP, so
     * that release reports direction 0.
     */
    protected var isScaleGestureEvent = false

    interface TouchListener {
        fun motionDown(event: MotionEvent?)
        /**
         * direction is 1 when scrollX grew during the touch, -1 when it shrank, and 0 for no
         * change or a pinch; deltaX is the absolute distance; returning true consumes the up
         * event.
         */
        fun motionUp(event: MotionEvent?, direction: Int, deltaX: Int): Boolean
    }

    open var touchListener: TouchListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Adds nothing to the inherited callbacks; the default onScaleBegin returns true, which lets
     * the detector report isInProgress.
     */
    class CustomOnScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        try {
            if (event != null) {

                scaleGestureDetector.onTouchEvent(event)

                if(!shouldBlockTouch())
                {
                    if (shouldSnapToPage) {
                        if(!isScaleGestureEvent && scaleGestureDetector.isInProgress)
                        {
                            isScaleGestureEvent = true
                        }

                        val currentX = scrollX

                        if (event.action == MotionEvent.ACTION_DOWN) {
                            rawX = currentX
                            touchListener?.motionDown(event)
                        }

                        if (event.action == MotionEvent.ACTION_UP) {
                            // Example: rawX 1080 at down and scrollX 1300 at up give direction 1
                            // and finishX 220; a pinch in between gives direction 0 with the same
                            // distance.
                            val direction = when {
                                isScaleGestureEvent -> {
                                    isScaleGestureEvent = false
                                    0
                                }
                                currentX > rawX -> {
                                    1
                                }
                                currentX < rawX -> {
                                    -1
                                }
                                else -> {
                                    0
                                }
                            }

                            val finishX = abs(scrollX - rawX)

                            // A null listener or a false result leaves rawX unchanged and passes
                            // the up event to the base web view below.
                            if (touchListener?.motionUp(event, direction, finishX) == true) {
                                rawX = 0
                                return true
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure is reported, and the event still reaches the base web view.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }

        return super.onTouchEvent(event)
    }
}
