/*
 * Shows a button that can paint a skeleton placeholder while loading. Each frame is offered first
 * to a SkeletonViewDrawer, and the normal button is painted only when that drawer returns false.
 * Start and stop requests are posted to the view's queue instead of running at once. Detaching
 * from the window queues a stop.
 */
package selnevel.loading.skeleton.view

import selnevel.loading.skeleton.R
import selnevel.loading.skeleton.drawer.ISkeletonDrawer
import selnevel.loading.skeleton.drawer.SkeletonViewDrawer
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton

/**
 * The incoming context is wrapped with the AppCompat button style, so that style applies under any
 * attrs and defStyleAttr passed in.
 */
class SkeletonButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatButton(
    ContextThemeWrapper(
        context,
        R.style.Widget_AppCompat_Button
    ), attrs, defStyleAttr
), ISkeletonDrawer {
    /**
     * Built while the view is being constructed, reading its style values from the same attrs and
     * defStyleAttr given to the view.
     */
    override var skeletonDrawer: SkeletonViewDrawer = SkeletonViewDrawer(this).apply {
        this.getStyles(attrs, defStyleAttr)
    }
        private set

    override fun isLoading(): Boolean = skeletonDrawer.isLoading()

    /**
     * Queues a stop before the base class detaches, so loading does not stay active on a view that
     * has left the window.
     */
    override fun onDetachedFromWindow() {
        stopLoading()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (!skeletonDrawer.draw(canvas)) {
            super.onDraw(canvas)
        }
    }

    override fun startLoading() {
        post { skeletonDrawer.startLoading() }
    }

    override fun stopLoading() {
        post { skeletonDrawer.stopLoading() }
    }

}
