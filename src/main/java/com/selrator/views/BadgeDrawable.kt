package com.selrator.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.selrator.maincontroller.R
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Draws the count as white bold text inside a filled circle in the top right corner.
 */
class BadgeDrawable(val context: Context) : Drawable() {

    private val mBadgePaint: Paint
    private val mTextPaint: Paint
    private val mTxtRect = Rect()

    private var mTextSize = context.resources.getDimension(R.dimen.mc_badge_text_size)

    private var mCountText: String
    private var count: Int = 0
    /**
     * Zero padding makes the radius exactly half the text box diagonal.
     */
    private var mPadding =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics)

    init {
        mCountText = ""
        mBadgePaint = Paint()
        mBadgePaint.color = ContextCompat.getColor(context, R.color.mc_badge_color)
        mBadgePaint.isAntiAlias = true
        mBadgePaint.style = Paint.Style.FILL
        mTextPaint = Paint()
        mTextPaint.color = Color.WHITE
        mTextPaint.typeface = Typeface.DEFAULT_BOLD
        mTextPaint.textSize = mTextSize
        mTextPaint.isAntiAlias = true
        mTextPaint.textAlign = Paint.Align.CENTER
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(cf: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun draw(canvas: Canvas) {
        // Zero or negative counts draw nothing, although setCount still stores their text.
        if (count <= 0) return

        val height = bounds.bottom - bounds.top
        val width = bounds.right - bounds.left

        // The circle's radius is half the diagonal of the text box plus padding; the circle sits in the top right corner
        val radius = (sqrt((mTextPaint.measureText(mCountText)).pow(2) + (mTextPaint.descent() - mTextPaint.ascent()).pow(2).toDouble()) / 2 + mPadding).toFloat()
        // Example: text 30 wide and 40 tall gives a diagonal of 50, so radius is 25. The circle is
        // centred 25 in from the right and top and touches both edges.
        canvas.drawCircle(width - radius, radius, radius, mBadgePaint)

        //I made a rect to surround my text so i could get the height of the text
        mTextPaint.getTextBounds(mCountText, 0, mCountText.length, mTxtRect)

        // Align.CENTER centres the text horizontally. Moving the baseline down by half the text
        // bounds height centres it vertically on the circle.
        canvas.drawText(mCountText, width - radius, radius + mTxtRect.height() / 2f, mTextPaint)
    }

    fun setCount(count: Int) {
        this.count = count
        mCountText = count.toString()
        invalidateSelf()
    }
}
