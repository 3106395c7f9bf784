/*
 * Shows an image view that paints a skeleton placeholder while loading. It follows the same flow
 * as the button: onDraw delegates to the drawer and falls back to the normal image when the drawer
 * declines. Start and stop are posted, and detaching requests a stop.
 */
package selnevel.loading.skeleton.view

import selnevel.loading.skeleton.drawer.ISkeletonDrawer
import selnevel.loading.skeleton.drawer.SkeletonViewDrawer
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SkeletonImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ISkeletonDrawer {
    /**
     * The drawer reads attrs and defStyleAttr once at construction, and only this class can
     * replace it.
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

    /**
     * A false result from draw means no skeleton was painted, so the image is drawn instead.
     */
    override fun onDraw(canvas: Canvas) {
        if (!skeletonDrawer.draw(canvas)) {
            super.onDraw(canvas)
        }
    }

    /**
     * Posting defers the drawer call to the view's message queue rather than running it on the
     * calling stack.
     */
    override fun startLoading() {
        post { skeletonDrawer.startLoading() }
    }

    override fun stopLoading() {
        post { skeletonDrawer.stopLoading() }
    }
}
