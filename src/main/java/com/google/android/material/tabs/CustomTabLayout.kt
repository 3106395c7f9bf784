package com.google.android.material.tabs

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

/**
 * Lives in the TabLayout package so that the package-private tab text size can be updated
 */
open class CustomTabLayout
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    /**
     * This methods update the text size of tabs
     * @param textSize will be in sp
     */
    fun updateTextSize(textSize: Float) {
        // tabTextSize is in pixels. Converting from sp with the display metrics makes the size
        // follow the user's font scale.
        tabTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            textSize,
            context.resources.displayMetrics
        )
    }
}
