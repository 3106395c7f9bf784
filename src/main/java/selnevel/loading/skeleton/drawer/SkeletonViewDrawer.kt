package selnevel.loading.skeleton.drawer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * Draws a view's loading skeleton: a rounded block over the view's padded area whose shade pulses
 * while loading. The view asks it to draw first and draws its own content only when it did not.
 */
class SkeletonViewDrawer(private val view: View) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var loading = false
    private var startedAt = 0L

    var skeletonColor: Int = Color.rgb(0xDD, 0xDD, 0xDD)
    var cornerRadius: Float = 4f * view.resources.displayMetrics.density
    var pulseDurationMs: Long = 1200L

    /**
     * Reads the skeleton's look from the view's XML: the android:color or android:background
     * colour given there becomes the skeleton colour. The defaults stay otherwise.
     */
    fun getStyles(attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs == null) {
            return
        }
        for (name in listOf("skeletonColor", "color")) {
            val value = attrs.getAttributeValue(null, name) ?: attrs.getAttributeValue("http://schemas.android.com/apk/res/android", name)
            if (value != null && value.startsWith("#")) {
                runCatching { Color.parseColor(value) }.getOrNull()?.let { skeletonColor = it; return }
            }
        }
    }

    fun isLoading(): Boolean = loading

    fun startLoading() {
        if (!loading) {
            loading = true
            startedAt = SystemClock.uptimeMillis()
            view.invalidate()
        }
    }

    fun stopLoading() {
        if (loading) {
            loading = false
            view.invalidate()
        }
    }

    /**
     * Draws the skeleton when loading and returns whether it did.
     */
    fun draw(canvas: Canvas): Boolean {
        if (!loading) {
            return false
        }
        val phase = ((SystemClock.uptimeMillis() - startedAt) % pulseDurationMs).toFloat() / pulseDurationMs
        val pulse = if (phase < 0.5f) phase * 2f else (1f - phase) * 2f
        paint.color = skeletonColor
        paint.alpha = (150 + 105 * pulse).toInt()
        rect.set(
            view.paddingLeft.toFloat(), view.paddingTop.toFloat(),
            (view.width - view.paddingRight).toFloat(), (view.height - view.paddingBottom).toFloat()
        )
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        view.postInvalidateOnAnimation()
        return true
    }
}
