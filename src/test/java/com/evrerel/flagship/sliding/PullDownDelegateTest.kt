/*
 * Tests PullDownDelegate through a Host activity that installs it on its root FrameLayout and
 * records the sliding callbacks. The drag helper feeds touch sequences straight into the
 * delegate's dispatchTouchEvent and returns what it reported as handled. The tests then check the
 * root's offset, the recorded callbacks and whether the activity finishes, idling the main looper
 * where work after the release has to run.
 */
package com.evrerel.flagship.sliding

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h640dp-mdpi")
class PullDownDelegateTest {

    /**
     * canSlideDown answers from atTop, so a test refuses a pull by setting atTop to false before
     * dragging.
     */
    class Host : Activity(), PullDownActivity {
        val delegate = PullDownDelegate()
        lateinit var root: FrameLayout
        var atTop = true
        val events = ArrayList<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            root = FrameLayout(this)
            setContentView(root)
            delegate.install(this, root)
        }

        override fun canSlideDown() = atTop
        override fun onSlidingStarted() { events.add("started") }
        override fun onSlidingFinished() { events.add("finished") }
    }

    /**
     * Turns the points into one gesture: the first is ACTION_DOWN, the last ACTION_UP and any in
     * between ACTION_MOVE, each 1 ms after the previous one with a shared down time. A single
     * point sends only a DOWN. The result holds each dispatch's return value in order.
     */
    private fun drag(host: Host, vararg points: Pair<Float, Float>): List<Boolean> {
        val time = SystemClock.uptimeMillis()
        val handled = ArrayList<Boolean>()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            handled.add(host.delegate.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0)))
        }
        return handled
    }

    @Test
    fun pullingPastAThirdDismissesTheScreen() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val height = host.resources.displayMetrics.heightPixels.toFloat()
        // The finger goes down at y 10 and lifts at half the screen height, about 320 px at 640dp
        // and mdpi, which is well past a third of the height.
        drag(host, 100f to 10f, 100f to 60f, 100f to height / 2, 100f to height / 2)
        assertEquals(listOf("started", "finished"), host.events)
        // Both callbacks have already fired at release; idling 500 ms lets the work queued on the
        // main looper run before the finish is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(host.isFinishing)
    }

    @Test
    fun shortSidewaysOrBlockedPullsDoNotDismiss() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // a short pull springs back; the first move starts the drag and cancels the gesture for the views below, later
        // moves and the release are the drag's
        assertEquals(listOf(false, false, true, true), drag(host, 100f to 10f, 100f to 60f, 100f to 100f, 100f to 100f))
        // A pull from 10 to 100 stays short, so the root ends back at its resting offset of 0.
        assertEquals(0f, host.root.y)
        assertFalse(host.isFinishing)
        // sideways drift is no pull
        drag(host, 100f to 10f, 200f to 300f, 200f to 300f)
        // nor is one the screen refuses (content not at its top)
        host.atTop = false
        drag(host, 100f to 10f, 100f to 400f, 100f to 400f)
        // Only the first drag's pair is recorded, so neither the sideways drag nor the refused
        // drag started sliding.
        assertEquals(listOf("started", "finished"), host.events)
        assertFalse(host.isFinishing)
    }
}
