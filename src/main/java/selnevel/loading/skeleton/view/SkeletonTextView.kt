/*
 * Shows a text view that paints a skeleton placeholder in place of its text while loading. Drawing
 * goes to a SkeletonViewDrawer first, and the text is rendered only when draw returns false.
 * Loading changes are posted to the view's queue, and detaching from the window queues a stop.
 */
package selnevel.loading.skeleton.view

import selnevel.loading.skeleton.drawer.ISkeletonDrawer
import selnevel.loading.skeleton.drawer.SkeletonViewDrawer
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class SkeletonTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), ISkeletonDrawer {
    /**
     * Configured at construction from the view's own attrs and defStyleAttr, and only this class
     * can replace it.
     */
    override var skeletonDrawer: SkeletonViewDrawer = SkeletonViewDrawer(this).apply {
        this.getStyles(attrs, defStyleAttr)
    }
        private set

    override fun isLoading(): Boolean = skeletonDrawer.isLoading()

    override fun onDetachedFromWindow() {
        stopLoading()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Inside apply, this refers to the canvas, so the drawer and super.onDraw both receive the
        // same canvas.
        canvas.apply {
            if (!skeletonDrawer.draw(this)) {
                super.onDraw(this)
            }
        }
    }

    /**
     * Posted, so the drawer starts on a later pass of the view's message queue.
     */
    override fun startLoading() {
        post { skeletonDrawer.startLoading() }
    }

    override fun stopLoading() {
        post { skeletonDrawer.stopLoading() }
    }
}
